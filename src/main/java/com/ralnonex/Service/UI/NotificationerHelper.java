package com.ralnonex.Service.UI;

import android.app.Notification;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * notificationer helper is to help define the theme of the notification
 * events: it extracts the text colors and sizes used by the system
 * notification layout.
 */
public class NotificationerHelper {
	private final static int NOTIFICATION_TITLE_IDX = 0;
	private final static int NOTIFICATION_BODY_IDX = 1;
	private Context _context = null;

	/**
	 * Colors stay null until a matching text view is found, so the color getters can return null.
	 * Sizes keep their 16 and 14 sp defaults when nothing matches.
	 */
	private Integer _notification_title_text_color = null;
	private float _notification_title_text_size = 16f;
	private Integer _notification_body_text_color = null;
	private float _notification_body_text_size = 14f;

	// the first position is the notification title text and the second
	// is the body text
	private final String[] _notificationTextToSearchArr = {
			"SOME_SAMPLE_TITLE_TEXT",
			"SOME_SAMPLE_BODY_TEXT"
	};

	// the current text to search for
	private String _notificationTextToSearch = null;

	public NotificationerHelper(Context context) {
		_context = context;
		extractColors();
	}

	/**
	 * extract colors from the notification
	 */
	private void extractColors() {
		// extract only if not already done
		if (_notification_body_text_color == null || _notification_title_text_color == null) {
			// Runs only while a color is still unknown. After an exception both colors are set, so
			// it is not retried.
			try {
				// set an example notification
				Notification notification = new Notification();
				// Known sample strings let the inflated text views be matched by their content to
				// title and body.
				notification.setLatestEventInfo(_context, _notificationTextToSearchArr[0],
						_notificationTextToSearchArr[1], null);

				// Throwaway parent for applying the RemoteViews. Its views are removed after the
				// search.
				LinearLayout group = new LinearLayout(_context);

				// and retrieve content view so we get the view structure
				ViewGroup contentView = (ViewGroup) notification.contentView.apply(_context, group);

				// search for any text views within the content view
				for (int i = 0; i < contentView.getChildCount(); i++) {
					// Child i is paired with search text i, so the first two children must hold
					// the title and the body. A third child indexes past the array, and a child
					// that is not a ViewGroup fails the cast. Both land in the catch and set both
					// colors to black.
					_notificationTextToSearch = _notificationTextToSearchArr[i];
					recurseGroup((ViewGroup) contentView.getChildAt(i));
				}

				// and be sure to remove all views to free 
				// the memory used
				group.removeAllViews();
			} catch (Exception e) {
				// in case of exception, simply put black color and theme
				_notification_body_text_color = android.graphics.Color.BLACK;
				_notification_title_text_color = android.graphics.Color.BLACK;
			}
		}
	}

	/**
	 * recurse over the notification structure of views to find the text views
	 * in it. then extract the color and size of it.
	 *
	 * @param group the view group to search in
	 * @return true if the searched text was found
	 */
	private boolean recurseGroup(ViewGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (group.getChildAt(i) instanceof TextView) {
				TextView text = (TextView) group.getChildAt(i);

				String strText = text.getText().toString();
				if (_notificationTextToSearch.equals(strText)) {
					// found the browsed text in the notification
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);

					if (strText.equals(_notificationTextToSearchArr[NOTIFICATION_TITLE_IDX])) {
						_notification_title_text_color = text.getTextColors().getDefaultColor();
						_notification_title_text_size = text.getTextSize();
						// getTextSize is in pixels. Dividing by scaledDensity gives sp, e.g. 24 px
						// at scaledDensity 1.5 is 16 sp.
						_notification_title_text_size = (_notification_title_text_size / metrics.scaledDensity);
					} else if (strText.equals(_notificationTextToSearchArr[NOTIFICATION_BODY_IDX])) {
						_notification_body_text_color = text.getTextColors().getDefaultColor();
						_notification_body_text_size = text.getTextSize();
						_notification_body_text_size = (_notification_body_text_size / metrics.scaledDensity);
					}

					return true;
				}
			} else if (group.getChildAt(i) instanceof LinearLayout) {
				// A LinearLayout child is searched. Later siblings are visited when it does not
				// hold the searched text.
				if (recurseGroup((ViewGroup) group.getChildAt(i))) {
					return true;
				}
			}
		}

		return false;
	}

	public Integer getNotificationBodyTextColor() {
		return _notification_body_text_color;
	}

	public float getNotificationBodyTextSize() {
		return _notification_body_text_size;
	}

	public Integer getNotificationTitleTextColor() {
		return _notification_title_text_color;
	}

	public float getNotificationTitleTextSize() {
		return _notification_title_text_size;
	}

}
