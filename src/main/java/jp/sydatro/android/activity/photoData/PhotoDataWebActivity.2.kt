package jp.sydatro.android.activity.photoData
