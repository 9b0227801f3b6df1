package com.zallalor.bean;

parcelable FrameSize;
