/*
 * A SurfaceView that ignores its own content when measured. onMeasure passes 0 as the wanted size,
 * so the view takes whatever size the parent's specs offer.
 */
package tw.obraro.acer.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the main screen plays its weather clips on. It takes all the space its parent gives.
 */
public class ComponentFullVideoView extends SurfaceView {

	public ComponentFullVideoView(Context context) {
		super(context);
	}

	public ComponentFullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComponentFullVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec's size for EXACTLY and AT_MOST and the 0 only for
		// UNSPECIFIED. For example, an EXACTLY 1080 px width measures as 1080.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
