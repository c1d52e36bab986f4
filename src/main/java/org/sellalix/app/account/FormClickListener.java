package org.sellalix.app.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Keeps the registration form's views together so one click can pass them all to
 * RegisterFragment.register.
 */
public final class FormClickListener implements View.OnClickListener {
  public final RegisterFragment owner;
  public final View anchorView;
  public final EditText emailInput;
  public final EditText captchaInput;
  public final EditText nameInput;
  public final EditText phoneInput;
  public final EditText passwordInput;
  public final EditText confirmInput;
  public final CheckBox termsCheckBox;
  public final Button submitButton;
  public final ImageView captchaImage;

  public FormClickListener(
      RegisterFragment owner,
      View anchorView,
      EditText emailInput,
      EditText captchaInput,
      EditText nameInput,
      EditText phoneInput,
      EditText passwordInput,
      EditText confirmInput,
      CheckBox termsCheckBox,
      Button submitButton,
      ImageView captchaImage) {
    super();
    this.owner = owner;
    this.anchorView = anchorView;
    this.emailInput = emailInput;
    this.captchaInput = captchaInput;
    this.nameInput = nameInput;
    this.phoneInput = phoneInput;
    this.passwordInput = passwordInput;
    this.confirmInput = confirmInput;
    this.termsCheckBox = termsCheckBox;
    this.submitButton = submitButton;
    this.captchaImage = captchaImage;
  }

  @Override
  public final void onClick(View it) {
    owner.register(
        anchorView,
        emailInput,
        captchaInput,
        nameInput,
        phoneInput,
        passwordInput,
        confirmInput,
        termsCheckBox,
        submitButton,
        captchaImage,
        it);
  }
}
