package es.norteza.tecnunapp.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import es.norteza.tecnunapp.HammerSelector;
import es.norteza.tecnunapp.R;

/**
 * Bar at the top of every screen: the home action on the left and the screen's own actions on the
 * right, each shown as an image button.
 */
public class ActionBar extends FrameLayout {

	private ImageButton homeBtn;
	private LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.actionbar, this);
		homeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setHomeAction(Action action) {
		bind(homeBtn, action);
		homeBtn.setVisibility(View.VISIBLE);
	}

	public void addAction(Action action) {
		ImageButton item = (ImageButton) LayoutInflater.from(getContext()).inflate(
				R.layout.actionbar_item, actions, false);
		bind(item, action);
		actions.addView(item);
	}

	private void bind(ImageButton button, final Action action) {
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	/**
	 * Starts the given intent. When no activity takes it, a short message says so.
	 */
	public static class IntentAction implements Action {

		private Context context;
		private Intent intent;
		private int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Loads the screen's data again: for HammerSelector, the node list, as its "Actualizar" menu
	 * item does.
	 */
	public static class RefreshAction implements Action {

		private Activity activity;
		private int drawable;

		public RefreshAction(Activity activity, int drawable) {
			this.activity = activity;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			if (activity instanceof HammerSelector) {
				((HammerSelector) activity).new SensorNodeListDownloaderTask().execute();
			}
		}
	}
}
