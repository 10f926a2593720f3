/*
 * Declares a ViewModel with one private text LiveData field and no methods.
 */
package com.branera.habitpd.ui.more;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MoreViewModel extends ViewModel {

    private MutableLiveData<String> mText;
}
