package com.torrora.android.sdk.bean;

parcelable QGOrderInfo;
