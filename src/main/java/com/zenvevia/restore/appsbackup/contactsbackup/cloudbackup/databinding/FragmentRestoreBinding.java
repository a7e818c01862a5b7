/*
 * Binds the fragment_restore layout to typed fields for its views: a RecyclerView, a search
 * EditText, and several image and text views. inflate builds the tree and passes its root to bind.
 * bind checks each ID in a fixed order and throws on the first one it cannot find. The private
 * constructor runs only once every view has been found, and the object then holds nothing but
 * final references to them. Its field set matches the photos binding except that there is no
 * MaterialButton.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

/**
 * Immutable once built. Instances come only from inflate or bind.
 */
public final class FragmentRestoreBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final ImageView more;

    /**
     * A plain TextView. Whether it is shown or hidden is up to callers, because this class only
     * looks it up.
     */
    @NonNull
    public final TextView noDataFound;

    /**
     * No adapter or layout manager is set here, so callers must attach both before the list can
     * display items.
     */
    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final ImageView search;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView totalFiles;

    /**
     * Reached only from bind, after all 12 lookups have succeeded. Its argument order must match
     * the order in bind's call.
     */
    private FragmentRestoreBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout constraintLayout2,
            @NonNull EditText edtSearch, @NonNull Guideline guidelineLeft,
            @NonNull Guideline guidelineRight, @NonNull ImageView more,
            @NonNull TextView noDataFound, @NonNull RecyclerView recyclerview,
            @NonNull ImageView search, @NonNull TextView textView, @NonNull TextView totalFiles) {
        this.rootView = rootView;
        this.back = back;
        this.constraintLayout = constraintLayout;
        this.constraintLayout2 = constraintLayout2;
        this.edtSearch = edtSearch;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.more = more;
        this.noDataFound = noDataFound;
        this.recyclerview = recyclerview;
        this.search = search;
        this.textView = textView;
        this.totalFiles = totalFiles;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRestoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRestoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so layout params are built correctly, while attachment is
        // handled below. This way the returned root is the inflated layout and not the parent.
        // Passing true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_restore, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required ID under rootView and returns a full binding, or throws if any ID is
     * missing.
     */
    @NonNull
    public static FragmentRestoreBinding bind(@NonNull View rootView) {
        // Each lookup records its ID first so the error can name the missing view.
        int id;
        // A null lookup breaks out of this block with id holding the ID that failed. For example,
        // a layout without total_files passes all 11 earlier checks and then breaks with id equal
        // to R.id.total_files.
        missingId: {
            id = R.id.back;
            ImageView back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = rootView.findViewById(id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.edt_search;
            EditText edtSearch = rootView.findViewById(id);
            if (edtSearch == null) {
                break missingId;
            }

            id = R.id.guideline_left;
            Guideline guidelineLeft = rootView.findViewById(id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guideline_right;
            Guideline guidelineRight = rootView.findViewById(id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = R.id.more;
            ImageView more = rootView.findViewById(id);
            if (more == null) {
                break missingId;
            }

            id = R.id.no_data_found;
            TextView noDataFound = rootView.findViewById(id);
            if (noDataFound == null) {
                break missingId;
            }

            id = R.id.recyclerview;
            RecyclerView recyclerview = rootView.findViewById(id);
            if (recyclerview == null) {
                break missingId;
            }

            id = R.id.search;
            ImageView search = rootView.findViewById(id);
            if (search == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.total_files;
            TextView totalFiles = rootView.findViewById(id);
            if (totalFiles == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
            return new FragmentRestoreBinding((ConstraintLayout) rootView, back, constraintLayout,
                    constraintLayout2, edtSearch, guidelineLeft, guidelineRight, more, noDataFound,
                    recyclerview, search, textView, totalFiles);
        }
        // Converts the failing numeric ID to its resource name so the thrown message tells which
        // view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
