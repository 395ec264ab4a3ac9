// Stand-in for the ad SDK's ErrorCode (no real ad service).
package com.smaato.soma;

public enum ErrorCode {
}
