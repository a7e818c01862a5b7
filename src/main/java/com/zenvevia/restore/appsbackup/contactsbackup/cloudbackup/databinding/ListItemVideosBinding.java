/*
 * Holds the views of the list_item_videos layout, which are a root ConstraintLayout, a checkbox, a
 * thumbnail image and a duration text, so callers reach them through fields instead of repeated
 * lookups. Both inflate overloads build the view tree and hand its root to bind. bind finds each
 * child by id and fails naming the first id it cannot find. getRoot returns the same root that
 * bind received.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class ListItemVideosBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final ImageView imgVideoThumb;

    @NonNull
    public final TextView tvVideoDuration;

    private ListItemVideosBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
            @NonNull ImageView imgVideoThumb, @NonNull TextView tvVideoDuration) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.imgVideoThumb = imgVideoThumb;
        this.tvVideoDuration = tvVideoDuration;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemVideosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemVideosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than the
        // parent, while the parent still supplies layout params; the parent must be non-null when
        // attachToParent is true, because addView is then called on it.
        View root = inflater.inflate(R.layout.list_item_videos, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemVideosBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id naming the first absent
        // view; if checkbox is found but img_video_thumb is not, id is R.id.img_video_thumb and
        // the thrown message names that entry.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.img_video_thumb;
            ImageView imgVideoThumb = rootView.findViewById(id);
            if (imgVideoThumb == null) {
                break missingId;
            }

            id = R.id.tv_video_duration;
            TextView tvVideoDuration = rootView.findViewById(id);
            if (tvVideoDuration == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException instead
            // of the missing-view error.
            return new ListItemVideosBinding((ConstraintLayout) rootView, checkbox, imgVideoThumb,
                    tvVideoDuration);
        }
        // getResourceName gives the full "package:type/entry" form of the id that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
