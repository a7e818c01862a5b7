/*
 * Holds typed references to the fragment_drive_files layout, which has three required children: a
 * back ImageView, a noDataFound TextView and a RecyclerView. inflate builds the tree and delegates
 * to bind, which resolves each child and throws if one is absent.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class FragmentDriveFilesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final TextView noDataFound;

    @NonNull
    public final RecyclerView recyclerview;

    private FragmentDriveFilesBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull TextView noDataFound, @NonNull RecyclerView recyclerview) {
        this.rootView = rootView;
        this.back = back;
        this.noDataFound = noDataFound;
        this.recyclerview = recyclerview;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDriveFilesBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no container and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDriveFilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Kept unattached so the inflater returns the layout root; the parent, if given, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.fragment_drive_files, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; a null one with attachToParent true throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDriveFilesBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each of the three lookups, so the failure path names the one that
        // returned null; with back present and no_data_found absent it reports R.id.no_data_found.
        missingId: {
            id = R.id.back;
            ImageView back = rootView.findViewById(id);
            if (back == null) {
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

            // The cast requires the root to be a ConstraintLayout, or it throws
            // ClassCastException.
            return new FragmentDriveFilesBinding((ConstraintLayout) rootView, back, noDataFound,
                    recyclerview);
        }
        // Reports the absent view by resource name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
