package com.zallalor.bean;

parcelable DvrDevice;
