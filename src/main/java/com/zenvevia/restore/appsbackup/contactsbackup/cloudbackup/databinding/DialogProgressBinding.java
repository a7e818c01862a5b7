/*
 * Holds typed references to the dialog_progress layout: a root ConstraintLayout, an okay button, a
 * heading, a circular progress bar, three text views and a plain view named view3. inflate builds
 * the layout and passes it to bind. bind looks up all seven views and throws a
 * NullPointerException naming the first one it cannot find. Every field is non-null once a binding
 * exists, so callers need no null checks.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public final class DialogProgressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnOkay;

    @NonNull
    public final TextView heading;

    @NonNull
    public final CircularProgressBar progressbar;

    @NonNull
    public final TextView tvFailed;

    @NonNull
    public final TextView tvProgress;

    @NonNull
    public final TextView tvTotal;

    /**
     * Typed only as View, so any view class under this id satisfies bind.
     */
    @NonNull
    public final View view3;

    private DialogProgressBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOkay,
            @NonNull TextView heading, @NonNull CircularProgressBar progressbar,
            @NonNull TextView tvFailed, @NonNull TextView tvProgress, @NonNull TextView tvTotal,
            @NonNull View view3) {
        this.rootView = rootView;
        this.btnOkay = btnOkay;
        this.heading = heading;
        this.progressbar = progressbar;
        this.tvFailed = tvFailed;
        this.tvProgress = tvProgress;
        this.tvTotal = tvTotal;
        this.view3 = view3;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the caller attaches the root itself, for example as a dialog's content
        // view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and then added, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogProgressBinding bind(@NonNull View rootView) {
        int id;
        // The seven lookups run in the order btn_okay, heading, progressbar, tv_failed,
        // tv_progress, tv_total, view3. Each one overwrites id before searching, so a break leaves
        // id naming the view that was not found.
        missingId: {
            id = R.id.btn_okay;
            Button btnOkay = rootView.findViewById(id);
            if (btnOkay == null) {
                break missingId;
            }

            id = R.id.heading;
            TextView heading = rootView.findViewById(id);
            if (heading == null) {
                break missingId;
            }

            id = R.id.progressbar;
            // findViewById infers its type from this declaration. A view of another class under
            // this id throws ClassCastException here, not the missing-view error.
            CircularProgressBar progressbar = rootView.findViewById(id);
            if (progressbar == null) {
                break missingId;
            }

            id = R.id.tv_failed;
            TextView tvFailed = rootView.findViewById(id);
            if (tvFailed == null) {
                break missingId;
            }

            id = R.id.tv_progress;
            TextView tvProgress = rootView.findViewById(id);
            if (tvProgress == null) {
                break missingId;
            }

            id = R.id.tv_total;
            TextView tvTotal = rootView.findViewById(id);
            if (tvTotal == null) {
                break missingId;
            }

            id = R.id.view3;
            View view3 = rootView.findViewById(id);
            if (view3 == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout.
            return new DialogProgressBinding((ConstraintLayout) rootView, btnOkay, heading,
                    progressbar, tvFailed, tvProgress, tvTotal, view3);
        }
        // The message uses the resource name of the first missing id, not the numeric value, for
        // example "id/tv_total".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
