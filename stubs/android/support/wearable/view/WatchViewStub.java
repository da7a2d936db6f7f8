// Stand-in for the wearable support library's WatchViewStub (not served). It inflates the layout
// named by its rectLayout attribute once it is attached, then tells the listener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private final int layout;
	private OnLayoutInflatedListener listener;
	private boolean inflated;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout = attrs.getAttributeResourceValue(null, "rectLayout", 0);
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!inflated) {
			inflated = true;
			LayoutInflater.from(getContext()).inflate(layout, this);
			if (listener != null) {
				listener.onLayoutInflated(this);
			}
		}
	}
}
