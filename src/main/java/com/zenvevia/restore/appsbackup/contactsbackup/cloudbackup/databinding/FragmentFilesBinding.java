/*
 * Turns the fragment_files layout into one object that holds typed references to its views, so
 * callers reach each view through a field instead of repeating ID lookups. Either inflate builds
 * the view tree from the layout and passes its root to bind, or a caller hands an already inflated
 * root straight to bind. bind looks up each ID in a fixed order and stops at the first one it
 * cannot find, throwing an exception that names that ID. Only when every lookup succeeds does it
 * call the private constructor. The resulting object keeps nothing but final references to the
 * live views of that one tree.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Instances are immutable once built: every field is final and is set once by the constructor. The
 * only way to get one is through inflate or bind, so a caller never sees a half-filled binding.
 */
public final class FragmentFilesBinding implements ViewBinding {
    /**
     * The top view of the layout, kept private and handed out through getRoot. It is the same
     * object bind received, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Barrier and the two Guideline fields below are ConstraintLayout helpers that other views are
     * positioned against. A Guideline is not drawn, but it still has to exist in the layout for
     * bind to succeed.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final CardView cardView2;

    @NonNull
    public final CardView cardView3;

    /**
     * Found by ID somewhere under the root, so it is a separate reference from rootView, which is
     * the view bind was given.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    /**
     * The img fields use RoundedImageView from a third-party image library. bind requires each of
     * them just like the platform views, so a layout without any one of them fails binding.
     */
    @NonNull
    public final RoundedImageView imgApps;

    @NonNull
    public final RoundedImageView imgAudio;

    @NonNull
    public final RoundedImageView imgCalender;

    @NonNull
    public final RoundedImageView imgContacts;

    @NonNull
    public final RoundedImageView imgDocuments;

    @NonNull
    public final RoundedImageView imgImages;

    @NonNull
    public final RoundedImageView imgVideos;

    @NonNull
    public final RoundedImageView imgWhatsapp;

    /**
     * A CircleProgressView from a third-party progress library. It is bound only as a reference
     * here, and nothing in this class sets its value.
     */
    @NonNull
    public final CircleProgressView progressView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textView3;

    /**
     * The tv fields are plain TextViews. Their contents come entirely from callers, because this
     * class only looks the views up.
     */
    @NonNull
    public final TextView tvApps;

    @NonNull
    public final TextView tvAudio;

    @NonNull
    public final TextView tvBackupStorage;

    @NonNull
    public final TextView tvContacts;

    @NonNull
    public final TextView tvContacts1;

    @NonNull
    public final TextView tvDocuments;

    @NonNull
    public final TextView tvFileType;

    @NonNull
    public final TextView tvFreeSpace;

    @NonNull
    public final TextView tvImages;

    @NonNull
    public final TextView tvStorage;

    @NonNull
    public final TextView tvUsedSpace;

    @NonNull
    public final TextView tvVideos;

    @NonNull
    public final TextView tvVideos1;

    private FragmentFilesBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull CardView cardView, @NonNull CardView cardView2, @NonNull CardView cardView3,
            @NonNull ConstraintLayout constraintLayout, @NonNull Guideline guidelineLeft,
            @NonNull Guideline guidelineRight, @NonNull ImageView imageView,
            @NonNull ImageView imageView2, @NonNull RoundedImageView imgApps,
            @NonNull RoundedImageView imgAudio, @NonNull RoundedImageView imgCalender,
            @NonNull RoundedImageView imgContacts, @NonNull RoundedImageView imgDocuments,
            @NonNull RoundedImageView imgImages, @NonNull RoundedImageView imgVideos,
            @NonNull RoundedImageView imgWhatsapp, @NonNull CircleProgressView progressView,
            @NonNull TextView textView, @NonNull TextView textView3, @NonNull TextView tvApps,
            @NonNull TextView tvAudio, @NonNull TextView tvBackupStorage,
            @NonNull TextView tvContacts, @NonNull TextView tvContacts1,
            @NonNull TextView tvDocuments, @NonNull TextView tvFileType,
            @NonNull TextView tvFreeSpace, @NonNull TextView tvImages,
            @NonNull TextView tvStorage, @NonNull TextView tvUsedSpace,
            @NonNull TextView tvVideos, @NonNull TextView tvVideos1) {
        // Stores references, not copies, so any change made through a field acts directly on the
        // view in the inflated tree.
        this.rootView = rootView;
        this.barrier = barrier;
        this.cardView = cardView;
        this.cardView2 = cardView2;
        this.cardView3 = cardView3;
        this.constraintLayout = constraintLayout;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imgApps = imgApps;
        this.imgAudio = imgAudio;
        this.imgCalender = imgCalender;
        this.imgContacts = imgContacts;
        this.imgDocuments = imgDocuments;
        this.imgImages = imgImages;
        this.imgVideos = imgVideos;
        this.imgWhatsapp = imgWhatsapp;
        this.progressView = progressView;
        this.textView = textView;
        this.textView3 = textView3;
        this.tvApps = tvApps;
        this.tvAudio = tvAudio;
        this.tvBackupStorage = tvBackupStorage;
        this.tvContacts = tvContacts;
        this.tvContacts1 = tvContacts1;
        this.tvDocuments = tvDocuments;
        this.tvFileType = tvFileType;
        this.tvFreeSpace = tvFreeSpace;
        this.tvImages = tvImages;
        this.tvStorage = tvStorage;
        this.tvUsedSpace = tvUsedSpace;
        this.tvVideos = tvVideos;
        this.tvVideos1 = tvVideos1;
    }

    /**
     * Returns the ConstraintLayout at the top of the tree. Callers such as a fragment hand this to
     * the framework as their content view.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. LayoutInflater then has no container to build layout params from,
     * so the root's layout_ attributes are not applied until the root is added to some parent.
     */
    @NonNull
    public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the caller must also pass a non-null parent, because the root is
     * added to it directly.
     */
    @NonNull
    public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent but false lets the inflater build correct layout params from the
        // parent while still returning the inflated root itself. With true, LayoutInflater would
        // return the parent instead, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.fragment_files, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any addView, so the returned object refers to the same views that
        // were just attached.
        return bind(root);
    }

    /**
     * Takes a root that was inflated elsewhere and resolves each required ID beneath it. It either
     * returns a complete binding or throws, and never returns null.
     */
    @NonNull
    public static FragmentFilesBinding bind(@NonNull View rootView) {
        // Each lookup records its ID first so the error can name the missing view.
        int id;
        // Every failed check breaks out of this labelled block, skipping the return, with id still
        // holding the ID that failed. For example, if barrier is found but cardView is not, the
        // break happens while id equals R.id.cardView, and the message below names that resource.
        missingId: {
            id = R.id.barrier;
            // findViewById checks rootView itself and then its descendants. If two views share an
            // ID, the first one the search reaches is used. The result is cast to the declared
            // type, so a view of another class under this ID throws ClassCastException here.
            Barrier barrier = rootView.findViewById(id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = rootView.findViewById(id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.cardView2;
            CardView cardView2 = rootView.findViewById(id);
            if (cardView2 == null) {
                break missingId;
            }

            id = R.id.cardView3;
            CardView cardView3 = rootView.findViewById(id);
            if (cardView3 == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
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

            id = R.id.imageView;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = rootView.findViewById(id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.img_apps;
            RoundedImageView imgApps = rootView.findViewById(id);
            if (imgApps == null) {
                break missingId;
            }

            id = R.id.img_audio;
            RoundedImageView imgAudio = rootView.findViewById(id);
            if (imgAudio == null) {
                break missingId;
            }

            id = R.id.img_calender;
            RoundedImageView imgCalender = rootView.findViewById(id);
            if (imgCalender == null) {
                break missingId;
            }

            id = R.id.img_contacts;
            RoundedImageView imgContacts = rootView.findViewById(id);
            if (imgContacts == null) {
                break missingId;
            }

            id = R.id.img_documents;
            RoundedImageView imgDocuments = rootView.findViewById(id);
            if (imgDocuments == null) {
                break missingId;
            }

            id = R.id.img_images;
            RoundedImageView imgImages = rootView.findViewById(id);
            if (imgImages == null) {
                break missingId;
            }

            id = R.id.img_videos;
            RoundedImageView imgVideos = rootView.findViewById(id);
            if (imgVideos == null) {
                break missingId;
            }

            id = R.id.img_whatsapp;
            RoundedImageView imgWhatsapp = rootView.findViewById(id);
            if (imgWhatsapp == null) {
                break missingId;
            }

            // A lookup is needed even for the third-party widget types, since they are ordinary
            // View subclasses inside the same tree.
            id = R.id.progress_view;
            CircleProgressView progressView = rootView.findViewById(id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.tv_apps;
            TextView tvApps = rootView.findViewById(id);
            if (tvApps == null) {
                break missingId;
            }

            id = R.id.tv_audio;
            TextView tvAudio = rootView.findViewById(id);
            if (tvAudio == null) {
                break missingId;
            }

            id = R.id.tv_backup_storage;
            TextView tvBackupStorage = rootView.findViewById(id);
            if (tvBackupStorage == null) {
                break missingId;
            }

            id = R.id.tv_contacts;
            TextView tvContacts = rootView.findViewById(id);
            if (tvContacts == null) {
                break missingId;
            }

            id = R.id.tv_contacts1;
            TextView tvContacts1 = rootView.findViewById(id);
            if (tvContacts1 == null) {
                break missingId;
            }

            id = R.id.tv_documents;
            TextView tvDocuments = rootView.findViewById(id);
            if (tvDocuments == null) {
                break missingId;
            }

            id = R.id.tv_file_type;
            TextView tvFileType = rootView.findViewById(id);
            if (tvFileType == null) {
                break missingId;
            }

            id = R.id.tv_free_space;
            TextView tvFreeSpace = rootView.findViewById(id);
            if (tvFreeSpace == null) {
                break missingId;
            }

            id = R.id.tv_images;
            TextView tvImages = rootView.findViewById(id);
            if (tvImages == null) {
                break missingId;
            }

            id = R.id.tv_storage;
            TextView tvStorage = rootView.findViewById(id);
            if (tvStorage == null) {
                break missingId;
            }

            id = R.id.tv_used_space;
            TextView tvUsedSpace = rootView.findViewById(id);
            if (tvUsedSpace == null) {
                break missingId;
            }

            id = R.id.tv_videos;
            TextView tvVideos = rootView.findViewById(id);
            if (tvVideos == null) {
                break missingId;
            }

            // This is the last required lookup. Reaching the line after it means every field for
            // the constructor is non-null.
            id = R.id.tv_videos1;
            TextView tvVideos1 = rootView.findViewById(id);
            if (tvVideos1 == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout, otherwise this cast throws
            // ClassCastException, even though all the lookups succeeded.
            return new FragmentFilesBinding((ConstraintLayout) rootView, barrier, cardView, cardView2,
                    cardView3, constraintLayout, guidelineLeft, guidelineRight, imageView, imageView2,
                    imgApps, imgAudio, imgCalender, imgContacts, imgDocuments, imgImages, imgVideos,
                    imgWhatsapp, progressView, textView, textView3, tvApps, tvAudio, tvBackupStorage,
                    tvContacts, tvContacts1, tvDocuments, tvFileType, tvFreeSpace, tvImages, tvStorage,
                    tvUsedSpace, tvVideos, tvVideos1);
        }
        // This is reached only through a break. getResourceName turns the numeric ID into its full
        // resource name, of the form package:id/entry, so the message identifies the view by name
        // rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the missing view as a NullPointerException instead of returning null. A layout
        // that lacks any required ID therefore fails at bind time, not later when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
