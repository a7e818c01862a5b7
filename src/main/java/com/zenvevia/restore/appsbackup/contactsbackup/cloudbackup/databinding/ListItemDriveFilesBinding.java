/*
 * Holds typed references to the three views of the list_item_drive_files layout: an ImageView and
 * two TextViews for size and title. inflate builds the item tree and passes its root to bind,
 * which resolves each child by id and throws if one is absent. Each instance keeps final
 * references to a single item tree.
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
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class ListItemDriveFilesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgMusic;

    @NonNull
    public final TextView tvSize;

    @NonNull
    public final TextView tvTitle;

    private ListItemDriveFilesBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imgMusic, @NonNull TextView tvSize, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.imgMusic = imgMusic;
        this.tvSize = tvSize;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemDriveFilesBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates an item with no container, so it gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemDriveFilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so the layout root is returned; a non-null parent still
        // gives the item layout params sized for that container.
        View root = inflater.inflate(R.layout.list_item_drive_files, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemDriveFilesBinding bind(@NonNull View rootView) {
        int id;
        // Lookups stop at the first null; id is set just before each search, so the message names
        // that view, for example R.id.tv_size when the image is found but the size text is not.
        missingId: {
            id = R.id.img_music;
            ImageView imgMusic = rootView.findViewById(id);
            if (imgMusic == null) {
                break missingId;
            }

            id = R.id.tv_size;
            TextView tvSize = rootView.findViewById(id);
            if (tvSize == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the item root is not a ConstraintLayout.
            return new ListItemDriveFilesBinding((ConstraintLayout) rootView, imgMusic, tvSize,
                    tvTitle);
        }
        // Uses the resource name so the exception identifies the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
