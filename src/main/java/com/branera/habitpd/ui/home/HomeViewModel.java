/*
 * ViewModel obtained by HomeFragment; holds a private text LiveData field.
 */
package com.branera.habitpd.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

}
