package com.zallalor.bean;

parcelable DvrProp;
