package com.zallalor.bean;

parcelable GpsInfo;
