/*
 * Fragment that lets the user enter a share short link, sends it to the presenter for decoding,
 * and shows the outcome in one of three dialogs. The presenter calls back into showDecodeSuccess,
 * showNoCloudDiskDialog or showDecodeFail; choices made in those dialogs go back to the presenter,
 * which then calls openWebView or startActivity2 here to open the resource. The isDialogShowing
 * flag is shared by all three dialogs, so only one is open at a time and further results are
 * dropped until one of its buttons is pressed.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.dialog.DialogFactory;
import com.baidu.vrbrowser2d.ui.dialog.DialogHolder;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class ShareManager extends BaseFragment implements ShareContract.View2 {


    private Button decodeButton;

    private EditText shortLinkEditText;

    /**
     * Set through setPresenter by the SharePresenter constructor; the click handlers check it is
     * non-null before use.
     */
    private ShareContract.Presenter presenter;

    /**
     * Initial text for the input field, read from the fragment arguments that ShareActivity fills.
     */
    private String shortLinkUrl;
    // keeps a second result dialog from opening while one is shown
    private boolean isDialogShowing =false;


    @Override
    public void setPresenter(ShareContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the value is ready before the view is built; it is null when the intent had
        // no extra, and the field setup below handles that with setText and TextUtils.isEmpty.
        shortLinkUrl = getArguments().getString("shortLinkUrl");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_share_frag, container, false);

        decodeButton = (Button) root.findViewById(R.id.share_decode_short_link);

        // The listener reads shortLinkEditText only when clicked, so assigning that field a few
        // lines later is fine.
        decodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before decoding, using the window token of the
                // fragment's root view.
                hideKeyboard();

                Preconditions.checkNotNull(presenter);
                Preconditions.checkNotNull(shortLinkEditText);
                // Sends the raw text; extracting the resource id after the last '#' and trimming
                // it happen in the presenter.
                presenter.decode(shortLinkEditText.getText().toString());
            }
        });

        shortLinkEditText = (EditText) root.findViewById(R.id.share_short_link);
        shortLinkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the decode button disabled while the field is empty, so a click never
                // sends an empty string.
                if (TextUtils.isEmpty(s)) {
                    decodeButton.setEnabled(false);
                } else {
                    decodeButton.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is attached before this call, so prefilling from the argument also runs
        // onTextChanged and sets the button state.
        shortLinkEditText.setText(shortLinkUrl);
        if (!TextUtils.isEmpty(shortLinkUrl)) {
            // Places the cursor after the prefilled link, for example at index 20 for a
            // 20-character link.
            shortLinkEditText.setSelection(shortLinkUrl.length());
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a statistics event on every resume, not only the first.
        EventBus.getDefault().post(new LoginShareStatisticEvent.LoginSuccessEvent());
    }

    @Override
    public boolean isViewAdded() {
        // Lets the presenter skip view calls once the fragment is detached from its activity.
        return isAdded();
    }

    public void bindPresenter(ShareContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDecodeSuccess(final String url, final String extractCode) {
        // The call is dropped while any result dialog is open; the flag is cleared only in the
        // dialogs' click handlers.
        if (!isDialogShowing) {
            isDialogShowing =true;
            final DialogHolder dialog = DialogFactory.showDialog(getActivity(), R.layout.dialog_decode_success);
            View v = dialog.getView();
            if (v != null) {
                v.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing = false;
                    }
                });
                ((TextView)v.findViewById(R.id.tv_decoded_url)).setText(url);
                // Tapping the decoded URL and pressing OK both dismiss the dialog and end in the
                // presenter's openResource, which calls openWebView here.
                v.findViewById(R.id.tv_decoded_url).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing =false;
                        Preconditions.checkNotNull(presenter);
                        presenter.onUrlClick();
                    }
                });
                ((TextView)v.findViewById(R.id.tv_extract_code)).setText(extractCode);
                v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing = false;
                        Preconditions.checkNotNull(presenter);
                        presenter.onConfirm();

                    }
                });
            }
        }

    }

    @Override
    public void showDecodeFail() {
        // Uses the same guard as the success dialog; the fail dialog's only action is OK, which
        // just closes it.
        if (!isDialogShowing) {
            isDialogShowing =true;
            final DialogHolder dialog = DialogFactory.showDialog(getActivity(), R.layout.dialog_decode_fail);
            View v = dialog.getView();
            if (v != null) {
                v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing = false;
                        Preconditions.checkNotNull(presenter);

                    }
                });
            }
        }

    }

    @Override
    public void openWebView(String url, String extractCode) {
        // Starts the in-app web view with the resource URL, the extract code and a source marker
        // of 7, then copies the code to the clipboard.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);
        intent.putExtra("extractCode", extractCode);
        startActivity(intent);
        copyExtractCode(extractCode);
    }

    @Override
    public void showNoCloudDiskDialog(final String resourceUrl, final String resourceCode) {
        // Shown instead of the success dialog when the presenter finds the cloud disk app missing;
        // it displays the same URL and code.
        if (!isDialogShowing) {
            isDialogShowing = true;
            final DialogHolder dialog = DialogFactory.showDialog(getActivity(), R.layout.dialog_decode_withou_clouddisk);
            View v = dialog.getView();
            if (v != null) {
                ((TextView) v.findViewById(R.id.tv_decoded_url)).setText(resourceUrl);
                ((TextView) v.findViewById(R.id.tv_extract_code)).setText(resourceCode);

                v.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing = false;
                        Preconditions.checkNotNull(presenter);
                    }
                });
                // The download area leads to presenter.openWebView, which opens the stored URL
                // through startActivity2 without the extractCode extra and copies the code
                // separately.
                v.findViewById(R.id.download_cloud_disk_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        isDialogShowing = false;
                        Preconditions.checkNotNull(presenter);
                        presenter.openWebView();
                    }
                });
            }
        }

    }

    @Override
    public void startActivity2(Class<?> clazz, Bundle bundle) {
        // Delegates to the base fragment's openActivity; the presenter uses it to open
        // WebViewActivity with only a viewUrl.
        openActivity(clazz, bundle);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public void copyExtractCode(String extractCode) {
        // Skips null and the placeholder the presenter substitutes when the server gives no code,
        // so the placeholder never lands on the clipboard.
        if (extractCode != null && !extractCode.equals("无")) {
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The code serves as both the clip label and its text.
            final ClipData clipData = ClipData.newPlainText(extractCode, extractCode);
            clipboardManager.setPrimaryClip(clipData);
            Context context = getActivity();
            if (context != null) {
                // Confirms the copy with a long toast saying the extract password was copied.
                Toast.makeText(context, String.format("已复制提取密码"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
