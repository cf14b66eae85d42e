# Builds librndiffapp_appmodules.so, the C++ half of the new architecture, with ndk-build as React
# Native 0.69's Gradle build runs it: REACT_ANDROID_DIR is React Native's ReactAndroid folder.
APP_JNI_DIR := $(call my-dir)

include $(REACT_ANDROID_DIR)/Android-prebuilt.mk

include $(CLEAR_VARS)
LOCAL_PATH := $(APP_JNI_DIR)
LOCAL_MODULE := rndiffapp_appmodules
LOCAL_SRC_FILES := OnLoad.cpp
LOCAL_SHARED_LIBRARIES := libfabricjni libfbjni libfolly_runtime libglog libjsi libreact_codegen_rncore \
  libreact_nativemodule_core libreact_render_componentregistry libreact_render_core librrc_view \
  libturbomodulejsijni
LOCAL_CFLAGS := -fexceptions -frtti -std=c++17 -Wall
include $(BUILD_SHARED_LIBRARY)
