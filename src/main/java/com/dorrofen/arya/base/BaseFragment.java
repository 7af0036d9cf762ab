package com.dorrofen.arya.base;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类（support-v4）。
 */
public class BaseFragment extends Fragment {
}
