/*
 * Click listener for a registration form that forwards each click to RegisterFragment.register,
 * handing over the views captured at construction plus the view that was clicked.
 */
package org.sellalix.app.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

public final class FormClickListener implements View.OnClickListener {
  /**
   * The fields hold view references, not values, so every click passes the same objects and
   * register sees their text and checked state as they are at that moment.
   */
  public final RegisterFragment owner;
  public final View anchorView;
  public final EditText firstNameInput;
  public final EditText lastNameInput;
  public final EditText emailInput;
  public final EditText passwordInput;
  public final EditText passwordRepeatInput;
  public final EditText captchaInput;
  public final CheckBox termsCheckBox;
  public final Button submitButton;
  public final ImageView captchaImage;

  public FormClickListener(
      RegisterFragment owner,
      View anchorView,
      EditText firstNameInput,
      EditText lastNameInput,
      EditText emailInput,
      EditText passwordInput,
      EditText passwordRepeatInput,
      EditText captchaInput,
      CheckBox termsCheckBox,
      Button submitButton,
      ImageView captchaImage) {
    super();
    this.owner = owner;
    this.anchorView = anchorView;
    this.firstNameInput = firstNameInput;
    this.lastNameInput = lastNameInput;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.passwordRepeatInput = passwordRepeatInput;
    this.captchaInput = captchaInput;
    this.termsCheckBox = termsCheckBox;
    this.submitButton = submitButton;
    this.captchaImage = captchaImage;
  }

  @Override
  public final void onClick(View clickedView) {
    // clickedView goes last, after the captured views, matching register's parameter order.
    owner.register(
        anchorView,
        firstNameInput,
        lastNameInput,
        emailInput,
        passwordInput,
        passwordRepeatInput,
        captchaInput,
        termsCheckBox,
        submitButton,
        captchaImage,
        clickedView);
  }
}
