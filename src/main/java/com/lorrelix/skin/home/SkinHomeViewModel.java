package com.lorrelix.skin.home;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own beyond ViewModel.
 */
public class SkinHomeViewModel extends ViewModel {
}
