package com.zallalor.bean;

parcelable DvrStatus;
