/*
 * Holds typed references to the four views of the list_item_music layout: a CheckBox, an
 * ImageView, and size and title TextViews. Both inflate overloads build the item tree and delegate
 * to bind, which resolves each child in order and throws at the first one absent. The fields are
 * final and fixed to one item tree.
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

public final class ListItemMusicBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final ImageView imgMusic;

    @NonNull
    public final TextView tvSongSize;

    @NonNull
    public final TextView tvSongTitle;

    private ListItemMusicBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
            @NonNull ImageView imgMusic, @NonNull TextView tvSongSize,
            @NonNull TextView tvSongTitle) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.imgMusic = imgMusic;
        this.tvSongSize = tvSongSize;
        this.tvSongTitle = tvSongTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemMusicBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates the item with no container and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemMusicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the item root as the result; the parent, when given, only supplies
        // layout params.
        View root = inflater.inflate(R.layout.list_item_music, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemMusicBinding bind(@NonNull View rootView) {
        int id;
        // The checkbox is checked first and the title last. Because id is assigned before each
        // search, a break leaves the failing id behind; a layout lacking tv_song_size stops after
        // two successes with id equal to R.id.tv_song_size.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.img_music;
            ImageView imgMusic = rootView.findViewById(id);
            if (imgMusic == null) {
                break missingId;
            }

            id = R.id.tv_song_size;
            TextView tvSongSize = rootView.findViewById(id);
            if (tvSongSize == null) {
                break missingId;
            }

            id = R.id.tv_song_title;
            TextView tvSongTitle = rootView.findViewById(id);
            if (tvSongTitle == null) {
                break missingId;
            }

            // Constructed only when all four views exist; the cast throws ClassCastException for a
            // root of another class.
            return new ListItemMusicBinding((ConstraintLayout) rootView, checkbox, imgMusic,
                    tvSongSize, tvSongTitle);
        }
        // Converts the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
