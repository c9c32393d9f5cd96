package com.ca.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;

/**
 * The surface a call shows one video picture on (the local preview or the remote party). The
 * call controllers hand it to the peer connection both as its VideoSink and as its
 * VideoRenderer.Callbacks. The WebRTC stand-in carries no video frames, so the rendering
 * settings below have nothing to act on.
 */
public class CSSurfaceViewRenderer extends SurfaceView implements VideoSink, VideoRenderer.Callbacks {

    public CSSurfaceViewRenderer(Context context) {
        super(context);
    }

    public CSSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void release() {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** Scaling for frames in the view's orientation, and for frames turned the other way. */
    public void setScalingType(RendererCommon.ScalingType matchOrientation, RendererCommon.ScalingType mismatchOrientation) {
    }

    public void setMirror(boolean mirror) {
    }
}
