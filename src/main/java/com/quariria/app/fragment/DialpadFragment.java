package com.quariria.app.fragment;

import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.app.R;
import com.quariria.app.activity.HomeScreenActivity;
import com.quariria.app.utils.CallActions;
import com.quariria.app.utils.DialTonePlayer;
import com.quariria.app.utils.DialerButtons;

/**
 * Dial page (tab 2): a dial pad that places calls to the phone network, with the registration
 * status and the wallet balance above it. HomeScreenActivity writes the status and balance
 * through the static views.
 */
public class DialpadFragment extends Fragment {

    public static View balanceContainer;
    public static TextView statusTextView;
    public static TextView balanceText;

    /** ToneGenerator's TONE_DTMF_0..9, TONE_DTMF_S and TONE_DTMF_P are 0..11 in this order. */
    private static final String KEY_CHARS = "0123456789*#";
    private static final int[] KEY_IDS = {R.id.dialpad_key_0, R.id.dialpad_key_1, R.id.dialpad_key_2,
            R.id.dialpad_key_3, R.id.dialpad_key_4, R.id.dialpad_key_5, R.id.dialpad_key_6,
            R.id.dialpad_key_7, R.id.dialpad_key_8, R.id.dialpad_key_9, R.id.dialpad_key_star,
            R.id.dialpad_key_hash};
    private static final String[] KEY_LETTERS = {"+", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS",
            "TUV", "WXYZ", "", ""};

    private EditText numberField;
    private DialTonePlayer tonePlayer;

    /**
     * Binds the twelve keys of fragment_dialpad_keys under parent. Each key's tag is its DTMF
     * tone; keyChar gives the character of a tone. The long click goes to the 0 key only.
     */
    public static void bindKeys(View parent, View.OnClickListener clickListener, View.OnLongClickListener zeroLongClick) {
        for (int tone = 0; tone < KEY_IDS.length; tone++) {
            if (tone == ToneGenerator.TONE_DTMF_0) {
                DialerButtons.bindDialerButtonById(parent, KEY_IDS[tone], keyChar(tone), KEY_LETTERS[tone], tone,
                        clickListener, 1f, 1f, zeroLongClick);
            } else {
                DialerButtons.bindDialerButtonById(parent, KEY_IDS[tone], keyChar(tone), KEY_LETTERS[tone], tone,
                        clickListener, 1f, 1f);
            }
        }
    }

    public static String keyChar(int tone) {
        return String.valueOf(KEY_CHARS.charAt(tone));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        statusTextView = (TextView) view.findViewById(R.id.dialpad_status_text);
        balanceContainer = view.findViewById(R.id.dialpad_balance_container);
        balanceText = (TextView) view.findViewById(R.id.dialpad_balance_text);
        numberField = (EditText) view.findViewById(R.id.dialpad_number);
        statusTextView.setText(HomeScreenActivity.registrationStatus);
        tonePlayer = new DialTonePlayer(getActivity(), false);

        bindKeys(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tone = (Integer) v.getTag();
                tonePlayer.playKeyFeedback(tone);
                numberField.getText().append(keyChar(tone));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on 0 enters the international prefix.
                numberField.getText().append("+");
                return true;
            }
        });

        view.findViewById(R.id.dialpad_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = numberField.getText();
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            }
        });
        view.findViewById(R.id.dialpad_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberField.getText().toString().trim();
                if (number.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.u2_dialpad_enter_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                CallActions.startCall(getActivity(), number, "PSTN");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        tonePlayer.startDialtone();
    }

    @Override
    public void onPause() {
        tonePlayer.stopDialtone();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        balanceContainer = null;
        statusTextView = null;
        balanceText = null;
        super.onDestroyView();
    }

    /** Shows the stored balance as "$ x", or hides the balance when there is none. */
    public void setBalance(String balance) {
        if (balanceContainer == null) {
            return;
        }
        if (balance != null && !balance.isEmpty()) {
            balanceText.setText("$ " + balance);
            balanceContainer.setVisibility(View.VISIBLE);
        } else {
            balanceContainer.setVisibility(View.INVISIBLE);
        }
    }
}
