/*
 * Shows the notification preferences: two topic boxes (breaking news and votes), sound and vibrate
 * boxes, and an optional email address, all written straight into the shared AppSettings instance.
 * onCreateView seeds each box from the stored settings before attaching its listener, then calls
 * updateViews to enable or disable the controls that depend on the topics. The topic, sound and
 * vibrate toggles go through onCheckedChanged to updateAppSettings, which packs the topics into
 * one notify string and sound and vibrate into Notification default flags. The email box is
 * handled in onClick, while onEditorAction and onFocusChange keep tmpEmail and the keyboard window
 * token current.
 */
package com.weltadex.news.view.fragment;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

public class NotificationSettingsFragment extends Fragment implements
	  TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox breakingNewsCheckBox;
	private CheckBox votesCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;
	private CheckBox emailCheckBox;

	private EditText email;
	/**
	 * Last accepted address, kept while the field is cleared so it can be restored later; after
	 * onCreateView it is never null, because a missing stored email becomes "".
	 */
	private String tmpEmail;
	/**
	 * Window token of the email field, recorded while the field has focus; hideKeyboard acts only
	 * while it is non-null and clears it afterwards.
	 */
	private IBinder applicationWindowToken;
	
	private AppSettings appSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so appSettings is ready when the is...Checked helpers
		// read it.
		appSettings = AppSettings.getIntance(getActivity());
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notification_settings, container, false);
		
		rootView.setBackgroundColor(AppSettings.backgroundColor);
		
		// A click listener makes the root clickable, so it consumes taps on empty space.
		rootView.setOnClickListener(this);

		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), UiUtils.getDivider(AppSettings.backgroundColor));

		rootView.findViewById(R.id.close).setOnClickListener(this);
		FontUtils.findBoldTextView(rootView, R.id.title).setText(R.string.setting_notifications);
		
		// Tapping the label flips the box in onClick, and the box then reports the change through
		// onCheckedChanged.
		FontUtils.findNormalTextView(rootView, R.id.breakingNews).setOnClickListener(this);
		breakingNewsCheckBox = (CheckBox) rootView.findViewById(R.id.breakingNewsCheckBox);
		// The box is checked before its listener is attached, so seeding it from settings writes
		// nothing back.
		breakingNewsCheckBox.setChecked(isBreakingNewsChecked());
		breakingNewsCheckBox.setOnCheckedChangeListener(this);
		
        FontUtils.findNormalTextView(rootView, R.id.votes).setOnClickListener(this);
        votesCheckBox = (CheckBox) rootView.findViewById(R.id.votesCheckBox);
        votesCheckBox.setChecked(isVoteChecked());
        votesCheckBox.setOnCheckedChangeListener(this);
		
        FontUtils.findNormalTextView(rootView, R.id.sound).setOnClickListener(this);
        soundCheckBox = (CheckBox) rootView.findViewById(R.id.soundCheckBox);
        soundCheckBox.setChecked(isSoundChecked());
        soundCheckBox.setOnCheckedChangeListener(this);
        
        FontUtils.findNormalTextView(rootView, R.id.vibrate).setOnClickListener(this);
        vibrateCheckBox = (CheckBox) rootView.findViewById(R.id.vibrateCheckBox);
        vibrateCheckBox.setChecked(isVibrateChecked());
        vibrateCheckBox.setOnCheckedChangeListener(this);
        
        // A null stored email becomes "", so the length checks in isEmailChecked and onClick never
        // see null.
        tmpEmail = appSettings.getEmail();
        if(tmpEmail == null)
			tmpEmail = "";
		
        email = (EditText)rootView.findViewById(R.id.email);
        email.setOnEditorActionListener(this);
        email.setOnFocusChangeListener(this);
  		email.setText(tmpEmail);
        
  		emailCheckBox = (CheckBox) rootView.findViewById(R.id.emailCheckBox);
		emailCheckBox.setChecked(isEmailChecked());
		// The email box uses a click listener, not a checked-change one. By the time onClick runs,
		// the box already shows the state the user asked for, and onClick may then undo it.
		emailCheckBox.setOnClickListener(this);

		// Runs after every view is bound because it reads the topic boxes and may write the email
		// setting.
		updateViews();
        return rootView;
    }

	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			hideKeyboard();
			getFragmentManager().popBackStack();
		} else if (id == R.id.breakingNews) {
			breakingNewsCheckBox.setChecked(!breakingNewsCheckBox.isChecked());
		} else if (id == R.id.votes) {
            votesCheckBox.setChecked(!votesCheckBox.isChecked());
        } else if (id == R.id.sound) {
            soundCheckBox.setChecked(!soundCheckBox.isChecked());
        } else if (id == R.id.vibrate) {
            vibrateCheckBox.setChecked(!vibrateCheckBox.isChecked());
        } else if (id == R.id.emailCheckBox) {
			// The box was just checked. With an empty field, a remembered tmpEmail is restored and
			// saved; if nothing is remembered, the keyboard opens on the field and the box is
			// unchecked. A filled field is saved if it is valid; otherwise a toast appears and the
			// box is unchecked.
			if (emailCheckBox.isChecked()) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (email.getText().length() == 0) {
					if (tmpEmail.length() > 0) {
						email.setText(tmpEmail);
						appSettings.setEmail(tmpEmail);
						appSettings.setSendNotifyToServer(true);
					} else {
						// The token is recorded so that a later close can hide the keyboard opened
						// here.
						applicationWindowToken = email.getApplicationWindowToken();
						imm.toggleSoftInputFromWindow(applicationWindowToken, InputMethodManager.SHOW_IMPLICIT, 0);
						email.requestFocus();
						emailCheckBox.setChecked(false);
					}
				} else if (APIConstants.isValidEmail(email.getText())) {
					// The token is captured just before hideKeyboard, so the keyboard is hidden
					// even when onFocusChange recorded none.
					applicationWindowToken = email.getApplicationWindowToken();
					hideKeyboard();
					emailCheckBox.setChecked(true);

					// save email
					tmpEmail = email.getText().toString();
					appSettings.setEmail(tmpEmail);
					appSettings.setSendNotifyToServer(true);
				} else {
					Context context = getActivity();
					Toast.makeText(context, context.getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
					emailCheckBox.setChecked(false);
				}
			} else {
				// Unchecking clears the field and the stored email but keeps tmpEmail, so checking
				// the box again with an empty field takes the restore path above.
				email.setText("");
				appSettings.setEmail(null);
				appSettings.setSendNotifyToServer(true);
			}
        }
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		int id = v.getId();
		if (id == R.id.breakingNewsCheckBox
				|| id == R.id.votesCheckBox) {
			// The topics decide which other controls are enabled, so they refresh the views as
			// well as saving; sound and vibrate only save.
			updateViews();
			updateAppSettings();
		} else if(id == R.id.emailCheckBox) {
			// The email box changes only through onClick or through setChecked calls made by this
			// class, so it is ignored here.
			return;	// handled by onClick listener
		} else {
			updateAppSettings();
		}
	}

	private boolean isBreakingNewsChecked() {
		String notify = appSettings.getNotify();
		// A missing notify value means nothing is stored yet, and it counts as breaking news on;
		// votes default to off.
		return notify == null|| "true".equals(notify) || "breaking".equals(notify);
	}
	
	private boolean isVoteChecked() {
		String notify = appSettings.getNotify();
		return "true".equals(notify) || "vote".equals(notify);
	}

	private boolean isSoundChecked() {
		// Bit mask test: stored DEFAULT_SOUND|DEFAULT_LIGHTS gives sound checked and vibrate
		// unchecked.
		return (appSettings.getNotificationDefaults() & Notification.DEFAULT_SOUND) == Notification.DEFAULT_SOUND;
	}

	private boolean isVibrateChecked() {
		return (appSettings.getNotificationDefaults() & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE;
	}
	
	private boolean isEmailChecked() {
		// The email box starts checked whenever a non-empty address was stored.
		return tmpEmail.length() > 0;
	}
	
	/**
	 * With neither topic selected, sound, vibrate and email are disabled and the stored email is
	 * cleared; selecting a topic again restores it from tmpEmail while the email box is checked.
	 */
	private void updateViews() {
		if (breakingNewsCheckBox.isChecked() || votesCheckBox.isChecked()) {
			soundCheckBox.setEnabled(true);
			vibrateCheckBox.setEnabled(true);
			emailCheckBox.setEnabled(true);
			if (emailCheckBox.isChecked())
				email.setText(tmpEmail);
			email.setEnabled(true);
			
			if (emailCheckBox.isChecked())
				appSettings.setEmail(tmpEmail);
		} else {
			soundCheckBox.setEnabled(false);
			vibrateCheckBox.setEnabled(false);
			emailCheckBox.setEnabled(false);
			email.setText("");
			email.setEnabled(false);
			
			appSettings.setEmail(null);
		}
	}
	
	private void updateAppSettings() {
		String notify;
		// Both topics give "true", one topic gives "breaking" or "vote", and none gives "false",
		// which both readers above treat as unchecked.
		if (breakingNewsCheckBox.isChecked() && votesCheckBox.isChecked()) {
			notify = "true";
		} else if (breakingNewsCheckBox.isChecked()) {
			notify = "breaking";
		} else if (votesCheckBox.isChecked()) {
			notify = "vote";
		} else {
			notify = "false";
		}
		appSettings.setNotify(notify);
		appSettings.setSendNotifyToServer(true);

		int defaults;
		// Both boxes give DEFAULT_ALL, and a single box adds DEFAULT_LIGHTS to its own flag. For
		// example, sound alone stores DEFAULT_SOUND|DEFAULT_LIGHTS, which isSoundChecked reads
		// back as true and isVibrateChecked as false. No box stores 0.
		if (soundCheckBox.isChecked() && vibrateCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_ALL;
		} else if (soundCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		} else if (vibrateCheckBox.isChecked()) {
			defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		} else {
			defaults = 0;
		}
		appSettings.setNotificationDefaults(defaults);
	}

	@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// save email if not same as previous one
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Only the Done action is handled. An invalid address returns true, which consumes the
			// action and keeps the editor open. A valid one falls through to return false, so the
			// editor's default Done handling still runs.
			String s = view.getText().toString();
			if (APIConstants.isValidEmail(s)) {
				tmpEmail = s;
				// The send flag is raised only when the address differs from the stored one.
				if (!s.equals(appSettings.getEmail())) {
					appSettings.setEmail(s);
					appSettings.setSendNotifyToServer(true);
				}
	
				// A programmatic check does not pass through onClick, and onCheckedChanged ignores
				// this box, so nothing is saved twice.
				emailCheckBox.setChecked(true);
				applicationWindowToken = null;
				
			} else {
				Context context = getActivity();
				Toast.makeText(context, context.getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
				return true;
			}
		} 
		return false;
	}
	
	@Override public void onFocusChange(View v, boolean hasFocus) {
		// to later hide the input method
		if (hasFocus) {
			applicationWindowToken = v.getApplicationWindowToken();
		} else {
			applicationWindowToken = null;
		}
	}
	
	public void hideKeyboard() {
		// Does nothing when no token was recorded; clearing the token afterwards turns repeated
		// calls into no-ops.
		if (applicationWindowToken != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(applicationWindowToken, 0);
			applicationWindowToken = null;
		}
	}
}
