/*
 * Plain holder pairing an icon with a name and a service string.
 */
package com.talterel.clean.booster.model;

import android.graphics.drawable.Drawable;

public class ServiceModel {
    public Drawable icon;
    public String name;
    public String service;
}
