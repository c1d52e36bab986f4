package org.sellalix.app.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0;
import androidx.fragment.app.v;

import com.google.firebase.analytics.FirebaseAnalytics;

import e.f.a.a.c_2;
import e.f.a.a.m.b_2;
import e.g.c.y;
import e.h.b.b0;
import e.h.b.y1.g_2;
import e.h.b.y1.i_2;
import e.h.b.y1.j_2;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.user.User;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.util.AppUtils;

/**
 * Screen that posts the mobile number and the verification code, stores the returned user in Realm
 * on success, and moves on to the muscles list.
 */
public class VerifyMobileFragment extends Fragment {

    private static final String TAG = VerifyMobileFragment.class.getSimpleName();

    private String screenName = "VerifyMobile";

    /**
     * Despite the name, this holds the verify endpoint built from baseUrl and verifyMobilePath.
     */
    private String captchaUrl;

    private String mobile;

    private MainApp mainApp;

    private Realm realm;

    /**
     * The number travels in the arguments under "mobile", and l0 reads it back.
     */
    public static VerifyMobileFragment newInstance(String mobile){
        VerifyMobileFragment fragment = new VerifyMobileFragment();

        Bundle args = new Bundle();
        args.putString("mobile", mobile);

        fragment.r1(args);

        return fragment;
    }

    @Override
    public void G0() {
        super.G0();
        AppUtils.trackScreen(p(), screenName);
    }

    @Override
    public void i0(Context context) {
        super.i0(context);

        mainApp = ((MainApp) p().getApplication());

        captchaUrl = String.format("%s%s", mainApp.baseUrl, mainApp.verifyMobilePath );

    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        Log.i(TAG, "onCreate");
        z1(true);
        s1(true);

        // Without arguments, mobile stays null.
        if (u() != null) {
            mobile = u().getString("mobile");
        }
    }

    @Override
    public void o0(Menu menu, MenuInflater inflater) {
        super.o0(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public View p0(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        Log.i(TAG, "onCreateView");

        AppUtils.trackScreen(p(), screenName);

        realm = Realm.getDefaultInstance();

        View view = inflater.inflate(
                R.layout.fragment_verify_mobile,
                container,
                false
        );


        Button verifyBtn = view.findViewById(R.id.verify_mobile_form_btn);
        EditText vcInput = view.findViewById(R.id.verify_mobile_form_vc_input);

        Context context = container.getContext();

        verifyBtn.setOnClickListener(e -> {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
            mFirebaseAnalytics.a("user_want_to_verify_mobile", null);

            String
                    code = vcInput.getText().toString().trim();

            String error = null;

            // Empty input gets its own message first. Any length other than 5 characters after
            // trimming is rejected, e.g. "1234" or "123456".
            if(
                    code.length() == 0
            ){
                error = "\u062a\u06a9\u0645\u06cc\u0644 \u062a\u0645\u0627\u0645 \u0641\u06cc\u0644\u062f\u0647\u0627\u06cc \u062b\u0628\u062a \u0646\u0627\u0645 \u0627\u0644\u0632\u0627\u0645\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f";
            }
            else if(code.length() != 5 ){
                error = "\u06a9\u062f \u062a\u0627\u0626\u06cc\u062f\u06cc\u0647 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f";
            }

            if(error != null){
                c_2 builder = new c_2(context);
                builder.h(b_2.HEADER_WITH_TITLE);
                builder.i(R.string.error);
                builder.e(error);
                builder.f(R.string.ok);
                builder.k();
            }
            else {

                Map<String, List<String>> body = new HashMap<>();
                body.put("mobile", Collections.singletonList(mobile));
                body.put("verification_code", Collections.singletonList(code));

                g_2<e.h.b.y1.b_2> requestBuilder = b0.q(context);
                requestBuilder.b(captchaUrl);

                i_2 sub = (e.h.b.y1.b_2) requestBuilder;

                sub.f("Accept-Language",mainApp.defaultLanguage);

                j_2 post = (e.h.b.y1.b_2) sub;

                post.c(body);

                e.h.b.y1.c_2 u = (e.h.b.y1.c_2) post;

                // Each failure path shows a dialog and returns. Only a reply with both token and
                // uid changes stored state or the screen.
                u.e().u().r((emailResultAsyncException, emailResultResponse) -> {
                    if (emailResultAsyncException != null) {
                        Log.i(TAG, emailResultAsyncException.toString());
                        c_2 builder = new c_2(context);
                        builder.h(b_2.HEADER_WITH_TITLE);
                        builder.i(R.string.error);
                        builder.d(R.string.check_internet_connection);
                        builder.f(R.string.ok);
                        builder.k();
                        return;
                    }
                    y jsonResponse = emailResultResponse.c();
                    if (jsonResponse == null) {
                        c_2 builder = new c_2(context);
                        builder.h(b_2.HEADER_WITH_TITLE);
                        builder.i(R.string.error);
                        builder.d(R.string.invalid_server_response);
                        builder.f(R.string.ok);
                        builder.k();
                        return;
                    }
                    // A successful response carries the auth token, which must not reach the log
                    if (!jsonResponse.t("token")) {
                        Log.i(TAG,jsonResponse.toString());
                    }
                    String errorMessage = null;
                    // All three keys are checked and later ones overwrite earlier ones, so
                    // "detail" wins over "non_field_errors", which wins over "verification_code".
                    if(jsonResponse.t("verification_code"))
                        errorMessage = jsonResponse.r("verification_code").h();

                    if(jsonResponse.t("non_field_errors"))
                        errorMessage = jsonResponse.r("non_field_errors").h();

                    if(jsonResponse.t("detail"))
                        errorMessage = jsonResponse.r("detail").h();

                    // An error key takes precedence even if the reply also carries a token.
                    if(errorMessage != null ) {
                        c_2 builder = new c_2(context);
                        builder.h(b_2.HEADER_WITH_TITLE);
                        builder.i(R.string.error);
                        builder.e(errorMessage);
                        builder.f(R.string.ok);
                        builder.k();
                    }
                    else if (jsonResponse.t("token") && jsonResponse.t("uid")){

                        String token = jsonResponse.r("token").h();
                        String uid = jsonResponse.r("uid").h();
                        String firstD = jsonResponse.r("first_name").h();
                        String lastName = jsonResponse.r("last_name").h();

                        // The mobile number is passed in the email position of
                        // createUserWithEmail. The first and last names come from the same reply.
                        User.createUserWithEmail(realm, mobile, firstD, lastName, uid, token);
                        User.clearAccount(realm);

                        // Sync is scheduled only after the user and token are stored.
                        AppUtils.scheduleSync(w());

                        mFirebaseAnalytics.a("user_verified_mobile", null);

                        AppUtils.hideKeyboard(context, view);

                        v fragmentManager = B();

                        if (fragmentManager != null) {
                            VerifyMobileFragment verifyMobileFragment = (VerifyMobileFragment) fragmentManager.e("VerifyMobileFragment");
                            if (verifyMobileFragment != null) {
                                u0 fragmentTransaction = fragmentManager.a();
                                fragmentTransaction.o(verifyMobileFragment);
                                fragmentTransaction.j();
                                fragmentManager.k();
                            }

                            MusclesListFragment musclesLisFragment = (MusclesListFragment) fragmentManager.e("MusclesListFragment");

                            if(musclesLisFragment == null) {
                                // A new list is created through newInstanceForLogin(true); an
                                // existing one under the tag is reused as is.
                                musclesLisFragment = MusclesListFragment.newInstanceForLogin(true);
                            }
                            FragmentHelper.loadFragment(fragmentManager, musclesLisFragment, "MusclesListFragment", false);
                        }
                        else{
                            f.d.d_2.b("VerifyMobileFragment.fragmentManager is null");
                        }
                    }
                    else{
                        c_2 builder = new c_2(context);
                        builder.h(b_2.HEADER_WITH_TITLE);
                        builder.i(R.string.error);
                        builder.d(R.string.invalid_server_response);
                        builder.f(R.string.ok);
                        builder.k();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void s0() {
        super.s0();
        // Closes the Realm opened in p0. The verify callback writes the user through it, so it
        // must stay open while the view exists.
        realm.close();
    }

    @Override
    public void t0() {
        super.t0();
    }

    @Override
    public boolean z0(MenuItem item) {
        if(item.getItemId() == R.id.action_feedback){
            v fragmentManager = p().getSupportFragmentManager();
            AboutTabsFragment fragment = (AboutTabsFragment) fragmentManager.e("AboutFragment");
            if(fragment == null) {
                fragment = new AboutTabsFragment();
            }
            FragmentHelper.loadFragment(fragmentManager, fragment, "AboutFragment", false);
        }
        return super.z0(item);
    }

}
