/*
 * Collects four text fields and passes them, together with the device code this screen was started
 * with, to the password step as intent extras. Nothing is saved or checked here: the next screen
 * receives the values as typed, trimmed. The back button only closes this screen.
 */
package com.tortevio.unified.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortevio.vallevel.R;

import base.BaseActivity;

/**
 * The step between the device scan and the password: the new user's e-mail, names and phone
 * number, handed on with the scanned device code to EnterPassActivity.
 */
public class EnterEmailActivity extends BaseActivity {

	private EditText emailEditText;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText phoneEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the views below can be found.
		setContentView(R.layout.enter_email_layout);

		emailEditText = (EditText) findViewById(R.id.emailEditTxt);
		firstNameEditText = (EditText) findViewById(R.id.firstNameEditTxt);
		lastNameEditText = (EditText) findViewById(R.id.lastNameEditTxt);
		phoneEditText = (EditText) findViewById(R.id.phoneEditTxt);

		((Button) findViewById(R.id.nextBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at tap time, so any edits made up to the tap are included.
				openEnterPass();
			}
		});
		((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this screen returns to the screen beneath it on the back stack.
				finish();
			}
		});
	}

	private void openEnterPass() {
		Intent openEnterPass = new Intent(getApplicationContext(), EnterPassActivity.class);
		// The device code is passed on unchanged. If the intent had none, the password screen
		// receives null for it.
		openEnterPass.putExtra("deviceCode", getIntent().getStringExtra("deviceCode"));
		// Trimming drops surrounding spaces, so a field holding only blanks arrives as an empty
		// string.
		openEnterPass.putExtra("email", emailEditText.getText().toString().trim());
		openEnterPass.putExtra("firstName", firstNameEditText.getText().toString().trim());
		openEnterPass.putExtra("lastName", lastNameEditText.getText().toString().trim());
		openEnterPass.putExtra("phoneNr", phoneEditText.getText().toString().trim());
		startActivity(openEnterPass);
	}
}
