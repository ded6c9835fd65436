package jp.sydatro.android.adapter
