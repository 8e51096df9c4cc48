/*
 * Dialog that shows the payment state of a doctor's answer. initView inflates the layout and keeps
 * references to both the paid section and the free section. setState then shows one section and
 * fills it with the avatar plus either the doctor name and price or a free-answer note, along with
 * the time. Tapping the root view closes the dialog.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class PayStateDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout paidLayout;
    private LinearLayout freeLayout;

    private LinearLayout outLayout;
    private TextView priceView;
    private TextView timeView;

    private CircleImageView avatarView;
    private CircleImageView freeAvatarView;
    private TextView docNameView;
    private TextView freeTipsView;

    public PayStateDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);
    }

    private void initView(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.cf_pay_state, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        paidLayout = (LinearLayout) view.findViewById(R.id.cf_pay_li);
        freeLayout = (LinearLayout) view.findViewById(R.id.cf_pay_state_free_li);
        outLayout = (LinearLayout) view.findViewById(R.id.cf_pay_out_rl);
        outLayout.setOnClickListener(this);
        outLayout.setEnabled(false);
        priceView = (TextView) view.findViewById(R.id.cf_pay_price_value);
        timeView = (TextView) view.findViewById(R.id.cf_pay_time);
        avatarView = (CircleImageView) view.findViewById(R.id.cf_pay_state_avatar);
        freeAvatarView = (CircleImageView) view.findViewById(R.id.cf_pay_state_free_avatar);
        docNameView = (TextView) view.findViewById(R.id.cf_pay_doc_name);
        freeTipsView = (TextView) view.findViewById(R.id.cf_pay_state_free_tips);

        setContentView(view);
    }

    /**
     * A pay value of 0 selects the paid section, where the avatar, doctor name and price are
     * filled in; CommonUtils.centsToDecimal converts the price from cents. Any other value selects
     * the free section, with its avatar and a note naming the doctor. An empty avatar leaves the
     * image view unchanged, and in the free section an empty doc leaves the previous note in
     * place.
     */
    public void setState(String time, String avatar, String price, String doc, int pay){

        if(pay == 0){
            paidLayout.setVisibility(View.VISIBLE);
            freeLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(avatar)) {
                Picasso.with(context).load(avatar).into(avatarView);
            }
                docNameView.setText(TextUtils.isEmpty(doc) ? "" : doc);
                String priceString = CommonUtils.centsToDecimal(price);
                priceView.setText(TextUtils.isEmpty(priceString) ? "" : priceString);
        }else {
            paidLayout.setVisibility(View.GONE);
            freeLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(avatar)) {
                Picasso.with(context).load(avatar).into(freeAvatarView);
            }
            if(!TextUtils.isEmpty(doc)) {
                freeTipsView.setText("本条信息由" + doc + "无偿回答");
            }
        }
        // The time is set in both cases, to an empty string when none is given.
        timeView.setText(TextUtils.isEmpty(time) ? "" : time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cf_pay_out_rl:
                break;
        }
    }
}
