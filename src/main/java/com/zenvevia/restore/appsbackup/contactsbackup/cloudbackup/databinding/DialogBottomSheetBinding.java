/*
 * Holds typed references to the dialog_bottom_sheet layout: a root LinearLayout and two required
 * text views, delete and download. inflate builds the layout and passes it to bind. bind looks up
 * each view and throws a NullPointerException naming the first one it cannot find.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class DialogBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView delete;

    @NonNull
    public final TextView download;

    private DialogBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView delete,
            @NonNull TextView download) {
        this.rootView = rootView;
        this.delete = delete;
        this.download = download;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the caller attaches the returned root, for example as a dialog's
        // content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and then added, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBottomSheetBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in field order and stop at the first missing view. If both delete and
        // download are missing, the exception names delete.
        missingId: {
            id = R.id.delete;
            TextView delete = rootView.findViewById(id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.download;
            TextView download = rootView.findViewById(id);
            if (download == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new DialogBottomSheetBinding((LinearLayout) rootView, delete, download);
        }
        // getResourceName turns the numeric id into its package, type and entry name, so the
        // message shows something readable such as "id/download".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
