/*
 * Holds typed references to the two views of the list_item_photos layout, a CheckBox and an
 * ImageView. inflate builds the item tree and passes it to bind, which resolves both children and
 * throws if either is absent.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class ListItemPhotosBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final ImageView imgUserAll;

    private ListItemPhotosBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
            @NonNull ImageView imgUserAll) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.imgUserAll = imgUserAll;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemPhotosBinding inflate(@NonNull LayoutInflater inflater) {
        // No container, so the item stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemPhotosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Kept unattached so the item root, not the parent, is returned; a parent still provides
        // layout params.
        View root = inflater.inflate(R.layout.list_item_photos, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemPhotosBinding bind(@NonNull View rootView) {
        int id;
        // id holds the id of the lookup that failed, so a missing img_user_all after a found
        // checkbox reports R.id.img_user_all.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.img_user_all;
            ImageView imgUserAll = rootView.findViewById(id);
            if (imgUserAll == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new ListItemPhotosBinding((ConstraintLayout) rootView, checkbox, imgUserAll);
        }
        // Names the absent view in the message by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
