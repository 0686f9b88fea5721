/*
 * A bound service that owns one MQTT client. Requests arrive through the Messenger on the thread
 * that created the service. Registration is handled there at once. Subscribe and unsubscribe are
 * queued on a single worker thread, so broker I/O stays off that thread and the client is only
 * ever created, used and closed on the worker. Incoming messages come back on the MQTT library's
 * own callback thread, which reads the registered action; this is why that field is volatile.
 */
package com.pelrevan.tasm2m.wind.utility;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one MQTT connection for the turbine screens. They talk to it through a Messenger:
 * what 0 registers the broadcast action in data "intentname", 1 subscribes to data "topic",
 * 2 unsubscribes from it. Each reply carries "status" and "c_status". Every message that
 * arrives is broadcast with the registered action and the extras "topic" and "message".
 */
public class MQTTservice extends Service implements MqttCallback {

    /** The "PelreVan" preference with the broker's address (tcp://host:port); by default the server's host at port 1883. */
    public static final String BROKER_SETTING = "broker";

    /**
     * The handler binds to the looper of the thread that builds the service, so every request is
     * handled one after another on that thread.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * One thread runs tasks in the order they were queued. So a subscribe queued before an
     * unsubscribe reaches the broker first, and the close from onDestroy runs only after every
     * request queued before it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Written on the handler's thread and read on the MQTT callback thread; volatile makes a new
     * registration visible to the next message that arrives.
     */
    private volatile String intentName;
    /**
     * Touched only on the worker thread. It stays null until the first subscribe or unsubscribe.
     */
    private MqttClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Queued rather than run inline, so it cannot run while a subscribe or unsubscribe is
        // still using the client; shutdown lets the queue finish and then ends the thread.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        if (client.isConnected()) {
                            client.disconnect();
                        }
                        client.close();
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    private String brokerUrl() {
        String host = Uri.parse(VolleyHelper.serverUrl(this, "http://192.168.1.123:8888/")).getHost();
        return getSharedPreferences("PelreVan", MODE_PRIVATE).getString(BROKER_SETTING, "tcp://" + host + ":1883");
    }

    /**
     * connectionLost only logs, so after a dropped connection the next request reconnects here. A
     * clean session means the broker forgets this client's subscriptions when it disconnects, so
     * after a reconnect only topics subscribed again receive messages.
     */
    private MqttClient connectedClient() throws MqttException {
        if (client == null) {
            // A fresh random client id each time a client is created; MemoryPersistence keeps
            // in-flight state only for the life of the process.
            client = new MqttClient(brokerUrl(), MqttClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
        }
        if (!client.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
        }
        return client;
    }

    private static void reply(Messenger replyTo, int what, boolean status, String c_status) {
        // A sender that gave no replyTo gets no answer. If the sender has gone away, the
        // RemoteException is only printed.
        if (replyTo == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putBoolean("status", status);
        data.putString("c_status", c_status);
        Message reply = Message.obtain(null, what);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what and replyTo are copied into finals because the Message is recycled once
            // handleMessage returns, and the queued task reads them later.
            final int what = msg.what;
            final Messenger replyTo = msg.replyTo;
            Bundle data = msg.getData();
            switch (what) {
                case 0:
                    CharSequence name = data.getCharSequence("intentname");
                    intentName = name == null ? null : name.toString();
                    // A missing "intentname" replies false and also clears any earlier
                    // registration, which stops all broadcasts until a name is registered again.
                    reply(replyTo, what, intentName != null, "register");
                    break;
                case 1:
                case 2:
                    CharSequence topicText = data.getCharSequence("topic");
                    final String topic = topicText == null ? null : topicText.toString();
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean status = false;
                            try {
                                // A missing topic never touches the broker; the reply then carries
                                // status false.
                                if (topic != null) {
                                    if (what == 1) {
                                        connectedClient().subscribe(topic);
                                    } else {
                                        connectedClient().unsubscribe(topic);
                                    }
                                    status = true;
                                }
                            } catch (MqttException e) {
                                // The failure is only logged and status stays false; the reply
                                // below is sent either way.
                                Log.e("MQTTservice", "broker " + brokerUrl() + ": " + e);
                            }
                            reply(replyTo, what, status, what == 1 ? "subscribe" : "unsubscribe");
                        }
                    });
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e("MQTTservice", "connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Messages that arrive before any action is registered are dropped. The payload bytes are
        // decoded with the platform's default charset.
        if (intentName != null) {
            Intent intent = new Intent(intentName);
            intent.putExtra("topic", topic);
            intent.putExtra("message", new String(message.getPayload()));
            sendBroadcast(intent);
        }
    }

    /**
     * Left empty because this service never publishes, so there is no delivery to track.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
