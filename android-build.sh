#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs that pom.xml copies (their classes.jar
# onto the class paths, their res/ to aapt), then has Debian's aapt write R.java and the resource
# APK that Robolectric loads. $1 is newArchEnabled, written into BuildConfig.
set -e
t=target
rm -rf $t/res $t/generated-sources/r && mkdir -p $t/res $t/generated-sources/r/com/torratra $t/classes/com/android/tools $t/test-classes
cp node_modules/@bugsnag/react-native/android/com/bugsnag/bugsnag-android-core/bugsnag-android-core-5.28.3.aar $t/aar/
unzip -qo $t/test-aar/*.aar classes.jar -d $t/test-aar && unzip -qo $t/test-aar/classes.jar -d $t/test-classes
res=() packages=()
for aar in $t/aar/*.aar; do
  d=$t/res/$(basename $aar .aar)
  unzip -qo $aar classes.jar AndroidManifest.xml 'res/*' -d $d 2>/dev/null || true
  unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  [ -d $d/res ] || continue
  # aapt 1 reads neither <id name=".."/>, API 31+ folders nor the lStar attribute
  rm -rf $d/res/*-v3[1-9]* $d/res/*-v[4-9][0-9]*
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  res+=(-S $d/res)
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${packages[*]}") \
  -J $t/generated-sources/r -F $t/resources.apk
cat > $t/generated-sources/r/com/torratra/BuildConfig.java <<JAVA
package com.torratra;

public final class BuildConfig {
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = $1;
}
JAVA
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torratra
PROPS
