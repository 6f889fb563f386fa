/*
 * Common startup for the app's screens. onCreate reads the styling extras that makeStyle puts on
 * an Intent, picks the layout from the class's @InjectLayer and runs view injection. It then sets
 * up the title bar and calls renderContentView with every String extra copied into a JSONObject.
 * Screens open each other through makeStyle plus openActivity or openActivityForResult, which
 * store the payload text under "data". The title buttons call clickLeftButton, which finishes the
 * screen, and clickRightButton, which does nothing unless overridden.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.Injector;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the title bar described by the makeStyle extras, the injected layout,
 * and renderContentView with the String extras plus "data" (the text given to openActivity).
 */
public abstract class HsBaseActivity extends FragmentActivity {

	public static final String EXTRA_MODULE_TYPE = "moduleType";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_LEFT_ICON = "leftIcon";
	public static final String EXTRA_LEFT_TEXT = "leftText";
	public static final String EXTRA_RIGHT_ICON = "rightIcon";
	public static final String EXTRA_RIGHT_TEXT = "rightText";
	public static final String EXTRA_DATA = "data";

	/**
	 * Lets anonymous handlers in subclasses pass the activity as a Context without qualifying
	 * this.
	 */
	protected HsBaseActivity mThis = this;
	protected int mModuleType;
	protected String mTitle;

	public abstract void renderContentView(Bundle savedInstanceState, JSONObject params);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The presence of moduleType marks an Intent built by makeStyle; without it the module
		// type falls back to 0.
		boolean styled = intent.hasExtra(EXTRA_MODULE_TYPE);
		mModuleType = intent.getIntExtra(EXTRA_MODULE_TYPE, 0);
		mTitle = intent.getStringExtra(EXTRA_TITLE);

		InjectLayer layer = getClass().getAnnotation(InjectLayer.class);
		// Only a layer whose parent is NO_ID is used directly as the content. Every other layer,
		// and any class without the annotation, starts from activity_base.
		setContentView(layer != null && layer.parent() == View.NO_ID ? layer.value() : R.layout.activity_base);
		// Runs after setContentView so the views it looks up exist, and before the title bar and
		// renderContentView, which use the injected fields.
		Injector.inject(this);

		// A plain Intent gets the usual back button; the launcher's gets the bar that the sign-in and
		// the gesture lock give the home screen.
		boolean launcher = !styled && Intent.ACTION_MAIN.equals(intent.getAction());
		if (launcher) {
			// For a launcher start this replaces any title extra with the app name.
			mTitle = getString(R.string.app_name);
		}
		// A makeStyle Intent uses its own left icon and text, even null ones. A launcher start
		// gets the drawer icon and 左边, and any other plain Intent gets back and 返回. The right side
		// always comes from extras, so it stays hidden on unstyled screens.
		setTitleBar(styled ? intent.getStringExtra(EXTRA_LEFT_ICON) : launcher ? "uikit_header_navdrawer" : "back",
				styled ? intent.getStringExtra(EXTRA_LEFT_TEXT) : launcher ? "左边" : "返回",
				intent.getStringExtra(EXTRA_RIGHT_ICON), intent.getStringExtra(EXTRA_RIGHT_TEXT));

		// Only String extras are copied, so the int moduleType and any null extra, such as null
		// data, are left out.
		JSONObject params = new JSONObject();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					try {
						params.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Called last, so subclasses can rely on the title bar and injected views being ready.
		renderContentView(savedInstanceState, params);
	}

	private void setTitleBar(String leftIcon, String leftText, String rightIcon, String rightText) {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(mTitle);
		}
		TextView left = (TextView) findViewById(R.id.title_left);
		if (left != null) {
			left.setText(leftText);
			left.setCompoundDrawablesWithIntrinsicBounds(drawable(leftIcon), 0, 0, 0);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickLeftButton(v);
				}
			});
		}
		TextView right = (TextView) findViewById(R.id.title_right);
		if (right != null) {
			// Hidden only when both icon and text are null; any non-null value shows the button.
			if (rightIcon == null && rightText == null) {
				right.setVisibility(View.GONE);
			} else {
				right.setVisibility(View.VISIBLE);
				right.setText(rightText);
				right.setCompoundDrawablesWithIntrinsicBounds(drawable(rightIcon), 0, 0, 0);
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRightButton(v);
					}
				});
			}
		}
	}

	private int drawable(String name) {
		// Resolves the drawable by resource name. Both a null name and a name that is not found
		// give 0, which means no icon.
		return name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/**
	 * The default left action closes the screen; subclasses override this to change it.
	 */
	protected void clickLeftButton(View v) {
		finish();
	}

	/**
	 * Does nothing unless a subclass overrides it, as the patient list and edit screens do.
	 */
	protected void clickRightButton(View v) {
	}

	public int getModuleType() {
		return mModuleType;
	}

	public Intent makeStyle(Class<?> cls, int moduleType, String title, String leftIcon, String leftText,
			String rightIcon, String rightText) {
		return makeStyle(this, cls, moduleType, title, leftIcon, leftText, rightIcon, rightText);
	}

	/**
	 * onCreate reads back every extra set here, nulls included; passing null for both rightIcon
	 * and rightText hides the right button.
	 */
	public static Intent makeStyle(Context context, Class<?> cls, int moduleType, String title, String leftIcon,
			String leftText, String rightIcon, String rightText) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_MODULE_TYPE, moduleType);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_LEFT_ICON, leftIcon);
		intent.putExtra(EXTRA_LEFT_TEXT, leftText);
		intent.putExtra(EXTRA_RIGHT_ICON, rightIcon);
		intent.putExtra(EXTRA_RIGHT_TEXT, rightText);
		return intent;
	}

	public void openActivity(Intent intent, String data) {
		openActivity(intent, data, null);
	}

	public void openActivity(Intent intent, String data, HashMap<String, String> extras) {
		// Entries in extras are put after data, so an entry with key "data" replaces the payload.
		intent.putExtra(EXTRA_DATA, data);
		if (extras != null) {
			for (Map.Entry<String, String> e : extras.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		startActivity(intent);
	}

	/**
	 * The request code returns in onActivityResult; the payload travels under "data" just as in
	 * openActivity.
	 */
	public void openActivityForResult(int requestCode, Intent intent, String data) {
		intent.putExtra(EXTRA_DATA, data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Lays the drawables over the whole window, the first on top; a tap removes the one on top.
	 */
	public void addMask(int[] drawables) {
		final ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		// Adds the masks from last to first because later children draw above earlier ones, which
		// leaves drawables[0] on top.
		for (int i = drawables.length - 1; i >= 0; i--) {
			ImageView mask = new ImageView(this);
			mask.setImageResource(drawables[i]);
			mask.setScaleType(ImageView.ScaleType.FIT_XY);
			mask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap removes only the tapped view, which reveals the next mask beneath
					// it.
					decor.removeView(v);
				}
			});
			decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
