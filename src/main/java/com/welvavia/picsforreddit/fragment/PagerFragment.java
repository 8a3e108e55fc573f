/*
 * Shows one gallery image full-screen as a pager page. onCreateView takes the position from its
 * arguments, fetches that GalleryImage from the GalleryImages singleton and fills the info panels.
 * It then plays the entry in a VideoView when isGIF() is true, or loads it through Fresco
 * otherwise. Tapping the loaded media toggles both panels and stores the choice via
 * PreferenceHelper, which later pages read when they are created. Meanwhile Ion downloads the
 * comments page so the comment button can open a BrowserDialog. The isLoading flag is shared by
 * setupVideo and its prepared, touch and error handlers to tell loading apart from playback.
 */
package com.welvavia.picsforreddit.fragment;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvavia.picsforreddit.R;
import com.welvavia.picsforreddit.model.GalleryImage;
import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.utility.StringHelper;
import com.welvavia.picsforreddit.view.BrowserDialog;

import java.util.Locale;

public class PagerFragment extends Fragment {

    private final String LOG_TAG = getClass().getName();
    /**
     * Position used only when no arguments bundle is set. It still indexes the shared list, so
     * that list then needs at least two images.
     */
    private final int DEFAULT_FRAG_ID = 1;

    private LinearLayout topPanel;
    private LinearLayout bottomPanel;
    private ProgressBar progress;
    private SimpleDraweeView videoLoading;
    private SimpleDraweeView imageView;
    private VideoView videoView;
    private ImageView isVideo;
    private GalleryImage image;
    private int mID;
    /**
     * True from each setupVideo call until the player reports that it is prepared.
     */
    private boolean isLoading = false;

    public PagerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_pageritem, container, false);
        // The "id" key is the adapter's FRAG_ARG_ID. The position must be a valid index into the
        // current list, or get() below throws.
        mID = (getArguments() != null) ? getArguments().getInt("id") : DEFAULT_FRAG_ID;
        image = GalleryImages.getInstance().getImages().get(mID);
        final Uri uri = Uri.parse(image.getLink(false));

        topPanel = (LinearLayout) rootView.findViewById(R.id.topInfo);
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.bottomInfo);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.image);
        videoView = (VideoView) rootView.findViewById(R.id.video);
        isVideo = (ImageView) rootView.findViewById(R.id.isVideo);
        videoLoading = (SimpleDraweeView) rootView.findViewById(R.id.videoLoading);

        // Panel visibility starts from the stored preference that triggerPanels writes, so
        // toggling on one page carries over to pages created afterwards.
        if (PreferenceHelper.showInfo(getContext())) {
            showPanels();
        } else {
            hidePanels();
        }

        // GIF entries are played as video from the full link, with the isVideo badge shown. Other
        // entries go through Fresco, and the VideoView is removed from the layout.
        if (image.isGIF()) {
            setupVideo();
            isVideo.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.GONE);
            // Of the controller listener's callbacks, only onFinalImageSet does anything. If
            // loading fails, the spinner stays visible and no tap handler is attached.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            progress.setVisibility(View.GONE);
                            // Attached only after the final image arrives, so taps during loading
                            // do not toggle the panels.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    triggerPanels();
                                }
                            });
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onRelease(String id) {
                        }
                    })
                    .build();
            imageView.setController(controller);
        }

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(image.getTitle());

        TextView description = (TextView) rootView.findViewById(R.id.description);
        description.setText(image.getDescription());

        TextView score = (TextView) rootView.findViewById(R.id.score);
        score.setText(formatNumber(image.getScore()));

        TextView time = (TextView) rootView.findViewById(R.id.time);
        time.setText(image.getCreatedTime());

        // Get Reddit link
        final String imgurURL = getContext().getString(R.string.reddit_url_comments, image.getID());
        // Downloaded asynchronously, so the comment button is set up only when the request
        // finishes.
        Ion.with(getContext())
                .load(imgurURL)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // This runs on failure as well, with no result, so the comment button
                        // always appears.
                        ImageView comment = (ImageView) rootView.findViewById(R.id.comment);
                        final String redditLink =
                                (result != null) ? StringHelper.getRedditLink(result) : null;
                        comment.setVisibility(View.VISIBLE);
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BrowserDialog dialog = new BrowserDialog();
                                // Opens the extracted link only if it is a non-empty, valid URL. A
                                // failed fetch leaves it null, so the dialog opens imgurURL
                                // instead.
                                if (redditLink == null || redditLink.isEmpty() ||
                                        !URLUtil.isValidUrl(redditLink)) {
                                    dialog.showDialog(getActivity(), imgurURL);
                                } else {
                                    dialog.showDialog(getActivity(), redditLink);
                                }
                            }
                        });
                    }
                });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns the whole video setup. Playback returns to the prepare stage with the
        // spinner showing, and it needs another tap to start.
        if (image.isGIF()) {
            setupVideo();
        }
    }

    private void setupVideo() {
        // Before preparing, the view gets a white background with its surface not on top, the
        // spinner shows, and the thumbnail overlay and still image are hidden.
        isLoading = true;
        videoView.setBackgroundColor(Color.WHITE);
        videoView.setZOrderOnTop(false);
        videoView.setZOrderMediaOverlay(false);
        videoView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        videoLoading.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        videoView.setVideoURI(Uri.parse(image.getLink(false)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the spinner gives way to the thumbnail shown through
                // videoLoading, and the surface is raised. Playback still waits for a touch.
                isLoading = false;
                progress.setVisibility(View.GONE);
                Uri thumbnail = Uri.parse(image.getLink(true));
                videoLoading.setImageURI(thumbnail);
                videoLoading.setVisibility(View.VISIBLE);
                videoView.setBackgroundColor(Color.TRANSPARENT);
                videoView.setZOrderOnTop(true);
                videoView.setZOrderMediaOverlay(true);

                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only ACTION_DOWN acts, and returning true consumes every event. A tap
                        // while playing toggles the panels. A tap while stopped hides the
                        // thumbnail (unless reloading) and starts playback without toggling the
                        // panels.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (videoView.isPlaying()) {
                                    triggerPanels();
                                }
                                if (!isLoading) {
                                    videoLoading.setVisibility(View.GONE);
                                }
                                if (!videoView.isPlaying()) {
                                    videoView.start();
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                // Looping is read from preferences on each prepare, so a changed setting applies
                // after the next setup.
                if (PreferenceHelper.shouldLoop(getContext())) {
                    mp.setLooping(true);
                }
            }
        });

        // Any error stops playback. A video that had prepared is prepared again from scratch; one
        // that fails while loading, such as a dead link, is not, and only the spinner is hidden.
        // Returning true marks the error handled, so VideoView shows no error dialog and does not
        // report completion.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.stopPlayback();
                if (isLoading) {
                    progress.setVisibility(View.GONE);
                } else {
                    setupVideo();
                }
                return true;
            }
        });
    }

    private String formatNumber(int input) {
        // Groups thousands with commas regardless of the device locale: 12345 becomes "12,345" and
        // -1500 becomes "-1,500".
        return String.format(Locale.US, "%,d", input);
    }

    private void triggerPanels() {
        // The top panel's visibility stands for the state of both panels. The new state is saved
        // so that later pages open the same way.
        if (topPanel.getVisibility() == View.VISIBLE) {
            hidePanels();
            PreferenceHelper.setShowInfo(getContext(), false);
        } else {
            showPanels();
            PreferenceHelper.setShowInfo(getContext(), true);
        }
    }

    private void showPanels() {
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hidePanels() {
        // INVISIBLE rather than GONE keeps the panels' space reserved in the layout while they are
        // hidden.
        topPanel.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
    }
}
