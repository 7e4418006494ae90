#!/usr/bin/env bash
# Packs the AARs' classes and R classes, the resources with aapt, then runs `mvn test "$@"`.
set -eu
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
[ -f $fw ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip; }
rm -rf target/{aar,gen,jar} && mkdir -p target/{aar,gen,jar/com/android/tools}
[ -f target/aar-classes.jar ] || jar cf target/aar-classes.jar -C target/gen .
mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
for a in target/aar/*.aar; do unzip -qo $a -d ${a%.aar} && unzip -qo ${a%.aar}/classes.jar -d target/jar; done
sed -i -e 's/<id \(.*\)\/>/<item type="id" \1\/>/' -e '/android:lStar/d' target/aar/*/res/values/values.xml
aapt package -fm --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' target/aar/*/res) \
  -I $fw -F target/resources.apk -J target/gen --custom-package com.dalbevia.libs \
  --extra-packages $(grep -ho 'package="[^"]*"' target/aar/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
javac -nowarn -d target/jar $(find target/gen -name R.java)
echo android_resource_apk=target/resources.apk > target/jar/com/android/tools/test_config.properties
jar cf target/aar-classes.jar -C target/jar .
mvn -B test "$@"
