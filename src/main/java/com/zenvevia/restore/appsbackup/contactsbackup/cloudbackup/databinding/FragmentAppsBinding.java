/*
 * Holds typed references to the fragment_apps layout: back and search icons, a search field, a
 * backup button, a list, an empty-state text and a file-count text. inflate builds the layout and
 * passes it to bind. bind looks up all seven views and throws a NullPointerException naming the
 * first one it cannot find. Every field is non-null once a binding exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentAppsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final MaterialButton backup;

    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final TextView noDataFound;

    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final ImageView search;

    @NonNull
    public final TextView totalFiles;

    private FragmentAppsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull MaterialButton backup, @NonNull EditText edtSearch,
            @NonNull TextView noDataFound, @NonNull RecyclerView recyclerview,
            @NonNull ImageView search, @NonNull TextView totalFiles) {
        this.rootView = rootView;
        this.back = back;
        this.backup = backup;
        this.edtSearch = edtSearch;
        this.noDataFound = noDataFound;
        this.recyclerview = recyclerview;
        this.search = search;
        this.totalFiles = totalFiles;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root's own layout params are not applied, and the caller attaches the
        // root, as a fragment does when it returns it from onCreateView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and then added, so parent must be non-null when
        // attachToParent is true. A fragment normally passes its container with attachToParent
        // false.
        View root = inflater.inflate(R.layout.fragment_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAppsBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in the order back, backup, edt_search, no_data_found, recyclerview,
        // search, total_files. For example, if only recyclerview is absent, the first four are
        // found, id holds R.id.recyclerview at the break, and the exception names it.
        missingId: {
            id = R.id.back;
            ImageView back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.backup;
            // The view under this id is cast to MaterialButton; a plain Button there throws
            // ClassCastException rather than the missing-view error.
            MaterialButton backup = rootView.findViewById(id);
            if (backup == null) {
                break missingId;
            }

            id = R.id.edt_search;
            EditText edtSearch = rootView.findViewById(id);
            if (edtSearch == null) {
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

            id = R.id.total_files;
            TextView totalFiles = rootView.findViewById(id);
            if (totalFiles == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout.
            return new FragmentAppsBinding((ConstraintLayout) rootView, back, backup, edtSearch,
                    noDataFound, recyclerview, search, totalFiles);
        }
        // The message carries the resource name of the missing id, which is easier to find in the
        // layout XML than the numeric value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
