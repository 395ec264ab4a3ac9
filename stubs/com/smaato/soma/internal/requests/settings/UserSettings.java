// Stand-in for the ad SDK's UserSettings (no real ad service).
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
}
