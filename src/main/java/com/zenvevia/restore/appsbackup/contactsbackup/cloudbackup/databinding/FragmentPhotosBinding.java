/*
 * Wraps the fragment_photos layout in one object with a typed field for each view that has an ID,
 * including a RecyclerView, a search EditText and a MaterialButton. inflate creates the tree and
 * hands its root to bind. bind resolves each ID in order and throws an exception that names the
 * first missing one. Only a fully resolved set of views reaches the private constructor, and the
 * object then holds nothing but those final references.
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
import com.google.android.material.button.MaterialButton;

/**
 * Immutable once built, and it can only be obtained through inflate or bind.
 */
public final class FragmentPhotosBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    /**
     * A MaterialButton from the Material Components library, which is required in the layout like
     * every other bound view.
     */
    @NonNull
    public final MaterialButton backup;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    /**
     * The binding only exposes this EditText. Reading its text or listening for changes is left to
     * callers.
     */
    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final ImageView more;

    @NonNull
    public final TextView noDataFound;

    /**
     * Bound without an adapter or layout manager, so callers must set both before the list can
     * show any items.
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
     * Only bind calls this, and only with non-null views. Keep the argument order in step with the
     * call in bind, because same-typed arguments would swap silently.
     */
    private FragmentPhotosBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull MaterialButton backup, @NonNull ConstraintLayout constraintLayout,
            @NonNull ConstraintLayout constraintLayout2, @NonNull EditText edtSearch,
            @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
            @NonNull ImageView more, @NonNull TextView noDataFound,
            @NonNull RecyclerView recyclerview, @NonNull ImageView search, @NonNull TextView textView,
            @NonNull TextView totalFiles) {
        this.rootView = rootView;
        this.back = back;
        this.backup = backup;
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
    public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is supplied only so layout params are built, and attachment is done
        // separately, so the returned root is the inflated view rather than the parent. Passing
        // true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_photos, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves 13 IDs under rootView and either returns a complete binding or throws.
     */
    @NonNull
    public static FragmentPhotosBinding bind(@NonNull View rootView) {
        // Each lookup records its ID first so the error can name the missing view.
        int id;
        // A failed lookup breaks out here with id left at the failing ID. For example, if
        // edt_search is absent, the lookups for back through constraintLayout2 succeed, then the
        // break leaves id equal to R.id.edt_search.
        missingId: {
            id = R.id.back;
            // findViewById searches rootView and its subtree and casts the result to the declared
            // type, so a view of another class under this ID throws ClassCastException.
            ImageView back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.backup;
            MaterialButton backup = rootView.findViewById(id);
            if (backup == null) {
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

            // Also requires the root passed in to be a ConstraintLayout, otherwise the cast throws
            // even though every child was found.
            return new FragmentPhotosBinding((ConstraintLayout) rootView, back, backup, constraintLayout,
                    constraintLayout2, edtSearch, guidelineLeft, guidelineRight, more, noDataFound,
                    recyclerview, search, textView, totalFiles);
        }
        // getResourceName gives the full resource name of the failing ID, so the exception message
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
