// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: the JSON factory (the local folder's index is written with org.json).
package com.google.api.client.json.gson;

public class GsonFactory {
}
