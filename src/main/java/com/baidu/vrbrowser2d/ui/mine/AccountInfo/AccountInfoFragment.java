/*
 * Shows and edits the user's sex and age as the view of the account info presenter. Tapping the
 * sex text fades in male and female icons, and tapping an icon records that choice in the sex
 * field and fades the icons out. Age is typed freely, except that a lone zero is cleared. Stored
 * values arrive through showSex and showAge, perform runs on every resume, and submit hands the
 * current sex and raw age text back for saving.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.VRApplication;

/**
 * 个人信息
 */
public class AccountInfoFragment extends Fragment implements AccountInfoContract.View2 {

    /**
     * Sex codes shared with the presenter's data; updateSex accepts only these three.
     */
    private static final int SEX_NONE = 0;

    private static final int SEX_MALE = 1;

    private static final int SEX_FEMALE = 2;

    private TextView sexText;

    private EditText ageInput;

    private View sexSelectLayout;
    private ImageView maleImage, femaleImage;

    private Animation showSexAnimation;
    private Animation hideSexAnimation;

    /**
     * Currently chosen sex code, starting at SEX_NONE and changed only through updateSex.
     */
    private int sex;

    private AccountInfoContract.Presenter presenter;

    @Override
    public void setPresenter(AccountInfoContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    public static AccountInfoFragment newInstance() {
        AccountInfoFragment accountInfoFragment = new AccountInfoFragment();
        return accountInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_account_info_frag, container, false);
        sexText = (TextView) root.findViewById(R.id.sex);
        ageInput = (EditText) root.findViewById(R.id.age);

        sexSelectLayout = root.findViewById(R.id.sex_select_layout);
        maleImage = (ImageView) root.findViewById(R.id.maleImageView);
        femaleImage = (ImageView) root.findViewById(R.id.femaleImageView);

        showSexAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        hideSexAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        // 性别
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes focus away from the age input, so its focus listener hides the keyboard,
                // before the sex options are shown.
                ageInput.clearFocus();
                hideKeyboard();
                toggleSexOptions(true);
            }
        });
        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex(SEX_MALE);
            }
        });
        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex(SEX_FEMALE);
            }
        });

        // 年龄
        ageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the sex picker so it does not stay open while typing;
                // losing focus hides the keyboard.
                if (hasFocus) {
                    toggleSexOptions(false);
                } else {
                    hideKeyboard();
                }
            }
        });
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // A value of just "0" is cleared, so the field cannot start with zero: typing 0
                // into an empty field, or deleting the 1 from 10, leaves it empty.
                if (s.toString().length() == 1 && text.equals("0")) {
                    s.clear();
                }
            }
        });

        // Tapping outside the controls dismisses both the keyboard and the sex picker.
        root.findViewById(R.id.account_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                toggleSexOptions(false);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the values are reloaded each time the screen returns; the
        // presenter must already be attached, which the activity does in onCreate.
        presenter.perform();
    }

    public void attachPresenter(AccountInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void submit() {
        // Age is passed as typed; the presenter turns empty or non-numeric text into 0.
        presenter.saveAccountInfo(sex, ageInput.getText().toString());
    }

    @Override
    public void showSex(int sex) {
        updateSex(sex);
    }

    @Override
    public void showAge(String age) {
        ageInput.setText(age);
    }

    @Override
    public void showMessage(int resId, boolean isLong) {
        int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Uses the application context, so the toast does not depend on this fragment's activity,
        // which close finishes right after a save message.
        Context context = VRApplication.getAppContext();
        Toast.makeText(context, context.getString(resId), duration).show();
    }

    @Override
    public void close() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, and then there is nothing to finish.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Showing makes both icons visible before the fade-in; hiding fades the layout out and makes
     * the icons invisible only when the fade-out ends.
     */
    private void toggleSexOptions(boolean visible) {
        if (visible) {
            maleImage.setVisibility(View.VISIBLE);
            femaleImage.setVisibility(View.VISIBLE);
            sexSelectLayout.startAnimation(showSexAnimation);
        } else {
            sexSelectLayout.startAnimation(hideSexAnimation);
            hideSexAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maleImage.setVisibility(View.INVISIBLE);
                    femaleImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Stores the code and its label; a value other than 0, 1 or 2 leaves both unchanged. The
     * picker is hidden in every case, so a tap on either icon also closes it.
     */
    private void updateSex(int sex) {
        if (sex == SEX_MALE) {
            this.sex = SEX_MALE;
            sexText.setText(R.string.account_info_sex_male);
        } else if (sex == SEX_FEMALE) {
            this.sex = SEX_FEMALE;
            sexText.setText(R.string.account_info_sex_female);
        } else if (sex == SEX_NONE) {
            this.sex = SEX_NONE;
            sexText.setText("");
        }
        toggleSexOptions(false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the root view's window token, whichever child holds focus.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
