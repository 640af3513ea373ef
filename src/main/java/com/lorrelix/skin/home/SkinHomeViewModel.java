package com.lorrelix.skin.home;

import androidx.lifecycle.a1_2;

/**
 * Declares no members of its own beyond a1_2.
 */
public class SkinHomeViewModel extends a1_2 {
}
