/*
 * Shows one of three help sections, picked by the integer "type" extra that launch puts in the
 * intent: 0 for recharge help, 1 for VIP help, 2 for a disclaimer. onCreate loads the layout,
 * styles the status bar and finds the views, attaches click handlers, then calls applyChargeType.
 * applyChargeType reads the extra, sets the title and shows only the matching section. Four help
 * lines end with a colored contact-customer-service phrase built from HTML. Tapping any of those
 * lines calls showKfDialog, and the back row closes the screen.
 */
package com.quaberio.yujian.reader.app.home.page.rechargehelp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;

public class ChargeHelpActivity extends QReaderBaseActivity {

    private LinearLayout backLayout;
    private TextView titleView;

    private LinearLayout rechargeLayout;
    private LinearLayout openLayout;
    private TextView decView;
    private TextView accountHelpText;
    private TextView accountHelpTip;
    private TextView vipHelpText;
    private TextView vipHelpTip;



    /**
     * Set in applyChargeType. Values other than 0, 1 and 2 set no title and change no section's
     * visibility, so the layout's defaults stay.
     */
    private int chargeType;

    /**
     * type should be 0, 1 or 2 to pick a section. The caller must be a QReaderBaseActivity, since
     * it is cast to one for the transition animations.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, ChargeHelpActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        AnimUtils.overridePendingTransition(activity, ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_charge_help"));
        initViews();
        setListeners();
        applyChargeType();
    }

    private void initViews() {
        StatusBarUtils.fitStatusBar(fView("ll"));
        // Above API 23 the status bar is white with light-mode icons. API 23 and below get a
        // translucent bar instead.
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightMode(this, true);
        } else {
            StatusBarUtils.setTranslucent(this);
        }
        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleView = (TextView) fView("hreader_tv_title");
        rechargeLayout = (LinearLayout) fView("llRecharge");
        openLayout = (LinearLayout) fView("llOpen");
        decView = (TextView) fView("tvDec");
        accountHelpText = (TextView) fView("tvOpenQQ");
        accountHelpTip = (TextView) fView("tvOpenQQ1");
        vipHelpText = (TextView) fView("tvOpenQQ2");
        vipHelpTip = (TextView) fView("tvOpenQQ3");
        // Html.fromHtml turns the font tag into a colored span. Only the appended phrase is
        // colored, while the string resource text in front of it stays plain.
        String text = fString("account_help4") + "<font color='#f5c543'>联系客服</font>。";
        accountHelpText.setText(Html.fromHtml(text));
        String text1 = fString("account_help5") + "<font color='#f5c543'>联系客服</font>帮您处理。";
        accountHelpTip.setText(Html.fromHtml(text1));
        String text2 = fString("open_vip_help3") + "<font color='#f5c543'>联系客服</font>。";
        vipHelpText.setText(Html.fromHtml(text2));
        String text3 = fString("open_vip_help4") + "<font color='#f5c543'>联系客服</font>帮您处理。";
        vipHelpTip.setText(Html.fromHtml(text3));



    }

    private void applyChargeType() {
        // Defaults to 0, so opening the screen without the extra shows the recharge help.
        chargeType = getIntent().getIntExtra("type", 0);
        // The title is chosen first. Each branch sets either a fixed text or one built from the
        // coinSystem string.
        if (chargeType == 0) {
            ResourceUtils.setTextWithAffix(titleView, fString("coinSystem"),"充值","说明","");
        } else if (chargeType == 1) {
            ResourceUtils.setText(titleView, "开通VIP说明");
        } else if (chargeType == 2) {
            ResourceUtils.setText(titleView, "免责声明");
        }

        // Each branch makes exactly one of the three sections visible and hides the other two.
        if (chargeType == 0) {
            rechargeLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            decView.setVisibility(View.GONE);
        } else if (chargeType == 1) {
            rechargeLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            decView.setVisibility(View.GONE);
        } else if (chargeType == 2) {
            rechargeLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.GONE);
            decView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The listener is on the whole TextView, so a tap anywhere on the line opens the dialog,
        // not just on the colored phrase.
        accountHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactCustomerService();
            }
        });

        accountHelpTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactCustomerService();
            }
        });
        vipHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactCustomerService();
            }
        });
        vipHelpTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactCustomerService();
            }
        });
    }

    /**
     * All four help-line taps go through here, so changing the contact action in this one place
     * covers every line.
     */
    private void contactCustomerService() {
        showKfDialog("");
    }

}
