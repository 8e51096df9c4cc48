/*
 * Payment dialog where the user picks one of two pay methods and sees a price. The pay button
 * reports the stored order id and the chosen method to a PayListener. onClick changes payType and
 * the icons' selected state together. setPrice must run first, or the order id passed on is null.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;

public class ConsultPayDialog extends BaseDialog implements View.OnClickListener {

    private ImageView weixinIcon ;

    private TextView priceText ;

    private ImageView alipayIcon ;

    private Button payButton ;

    /**
     * Starts at 1 with the alipay icon selected. Each icon tap in onClick updates this value and
     * the selection together.
     */
    private int payType = 1;  //1-支付宝 2-微信

    private Context context ;

    private String orderId ;

    private float price ;

    private PayListener listener ;

    public interface PayListener{

        public void onPay(String orderId,int type);

    }

    public void setOnPayListener(PayListener listener){

        this.listener = listener ;

    }

    public ConsultPayDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);
    }

    private void initView(Context context){

        this.context = context ;

        View parent = LayoutInflater.from(this.context).inflate(R.layout.consult_pay_layout,null);

        priceText = parent.findViewById(R.id.consult_pay_price_value) ;

        weixinIcon = parent.findViewById(R.id.consult_pay_weiXin) ;
        weixinIcon.setOnClickListener(this);
        alipayIcon = parent.findViewById(R.id.consult_pay_alipay) ;
        alipayIcon.setOnClickListener(this);
        payButton = parent.findViewById(R.id.consult_pay_btn) ;
        payButton.setOnClickListener(this);

        payType = 1 ;
        selectPayWay(alipayIcon,weixinIcon);

        setContentView(parent);
    }

    /**
     * If the chosen icon is already selected, the method returns early and both selected states
     * stay as they are.
     */
    private void selectPayWay(ImageView iv,ImageView other){

        if(iv.isSelected()){

            return ;

        }
        iv.setSelected(true);
        other.setSelected(false);

    }

    public void setPrice(float price,String orderId){

        this.price = price ;
        this.orderId = orderId ;

        // The float is cast to int before dividing, so the division is integer: a price of 2599
        // shows as 25元.
        priceText.setText(((int)price/100)+"元");

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.consult_pay_weiXin :
                payType = 2 ;
                selectPayWay(weixinIcon,alipayIcon);
                break;
            case R.id.consult_pay_alipay :
                payType = 1 ;
                selectPayWay(alipayIcon,weixinIcon);
                break ;
            case R.id.consult_pay_btn :
                // With no listener, a pay tap does nothing and the dialog stays open.
                if(listener == null)
                    return ;
                listener.onPay(this.orderId,payType);
                break ;

        }

    }
}
