package android.databinding;

import android.view.View;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.databinding.ActivityUserInformationBinding;
import com.belbenex.xenhan.databinding.DialogUserProfileBinding;
import com.belbenex.xenhan.databinding.RowMerchantOrderBinding;
import com.belbenex.xenhan.databinding.RowShipGetOrderBinding;

/**
 * What the data binding code generator writes for this app and DataBindingUtil calls: maps the
 * data-binding layouts (their roots are tagged "layout/NAME_0") to their binding classes. None of
 * them has a merge root, so the library never asks to bind several views.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_user_information:
                return ActivityUserInformationBinding.bind(view, bindingComponent);
            case R.layout.dialog_user_profile:
                return DialogUserProfileBinding.bind(view, bindingComponent);
            case R.layout.row_merchant_order:
                return RowMerchantOrderBinding.bind(view, bindingComponent);
            case R.layout.row_ship_get_order:
                return RowShipGetOrderBinding.bind(view, bindingComponent);
        }
        return null;
    }

    int getLayoutId(String tag) {
        switch (tag) {
            case "layout/activity_user_information_0":
                return R.layout.activity_user_information;
            case "layout/dialog_user_profile_0":
                return R.layout.dialog_user_profile;
            case "layout/row_merchant_order_0":
                return R.layout.row_merchant_order;
            case "layout/row_ship_get_order_0":
                return R.layout.row_ship_get_order;
        }
        return 0;
    }
}
