package com.zallalor.bean;

parcelable PlayItem;
