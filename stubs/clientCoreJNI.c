/*
 * Stand-in for the native VPN core "clientCoreJNI" (libclientCoreJNI.so), which cannot be had
 * here. It implements only the natives of com.mellador.ccJni.clientCoreJNI that the app calls.
 *
 * - Settings come from the app's files in ASSETS: configuser.ini ("key value" lines written by
 *   vpnSetting), then config.ini; Res.ini ("name=value") gives the version, build and the phone
 *   model and IMEI that vpnClient records there.
 * - The tunnel engine is not rebuilt: a TCP connection to SERVER:PORT from the settings stands
 *   for it, and its state gives the status and log lines the app reads.
 * - The TF card is a device: a plain stand-in whose state (open, logged in, PIN) is kept in
 *   memory; its PIN starts as CARD_DEFAULT_PIN.
 * - HTTP GET is done by libcurl.
 * - The apply-client listener takes another app's commands on 127.0.0.1:APPLY_PORT, each a Java
 *   writeUTF string: <CMD>CSTART</CMD>, <CMD>CSTOP</CMD>, <CMD>CQUIT</CMD>.
 */
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <curl/curl.h>

#define ASSETS "/data/data/com.mellador.vpnClient/assets/"
#define APPLY_PORT 50041
#define CARD_DEFAULT_PIN "111111"
#define CARD_SERIAL "TF-STANDIN-0001"
#define CONNECT_TIMEOUT_MS 10000

#define ERR_NOT_FOUND 2
#define ERR_BAD_COMMAND 3
#define ERR_IO 5
#define SD_ERR_NOT_OPEN 0x0A000001
#define SD_ERR_PIN 0x0A000002
#define SD_ERR_NOT_LOGIN 0x0A000003

#define CMD_CONNECT 0x00010001
#define CMD_STATUS 0x00020001
#define CMD_LOG 0x00020011

#define STATUS_IDLE "0000"
#define STATUS_CONNECTING "0323"
#define STATUS_CONNECTED "FE34"

#define LOG_LINES 32
#define LINE_MAX_LEN 512

/* ---- helpers ---- */

static jobjectArray make_array(JNIEnv *env, int n, const char **values)
{
	jobjectArray arr = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, arr, i, (*env)->NewStringUTF(env, values[i]));
	return arr;
}

static jobjectArray make_status(JNIEnv *env, long status, const char *value)
{
	char code[24];
	snprintf(code, sizeof(code), "%ld", status);
	const char *values[] = { code, value };
	return make_array(env, 2, values);
}

/* Copies a Java string into buf; a null string gives "". */
static void get_string(JNIEnv *env, jstring s, char *buf, size_t len)
{
	buf[0] = '\0';
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, len, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void chomp(char *line)
{
	size_t n = strlen(line);
	while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r'))
		line[--n] = '\0';
}

/* Finds key in file, split at the first separator; the key is matched without regard to case. */
static int lookup(const char *file, const char *key, char sep, char *value, size_t len)
{
	char path[256], line[LINE_MAX_LEN];
	snprintf(path, sizeof(path), ASSETS "%s", file);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	int found = 0;
	while (!found && fgets(line, sizeof(line), f) != NULL) {
		chomp(line);
		char *s = strchr(line, sep);
		if (s == NULL)
			continue;
		*s = '\0';
		if (strcasecmp(line, key) == 0) {
			snprintf(value, len, "%s", s + 1);
			found = 1;
		}
	}
	fclose(f);
	return found;
}

static void setting(const char *key, char *value, size_t len)
{
	value[0] = '\0';
	if (!lookup("configuser.ini", key, ' ', value, len))
		lookup("config.ini", key, ' ', value, len);
}

/* ---- init and settings ---- */

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Init(JNIEnv *env, jobject obj, jlong debug)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1GetSettingFromConfig(JNIEnv *env, jobject obj, jstring jkey)
{
	char key[128], value[LINE_MAX_LEN];
	get_string(env, jkey, key, sizeof(key));
	setting(key, value, sizeof(value));
	return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1SetSettingFromConfig(JNIEnv *env, jobject obj, jstring jkey, jstring jvalue)
{
	char key[128], value[LINE_MAX_LEN], line[LINE_MAX_LEN];
	get_string(env, jkey, key, sizeof(key));
	get_string(env, jvalue, value, sizeof(value));
	for (char *p = key; *p; p++)
		*p = tolower((unsigned char)*p);

	/* keep every other line of configuser.ini, then write the key at the end */
	size_t cap = 4096, used = 0;
	char *kept = malloc(cap);
	kept[0] = '\0';
	FILE *f = fopen(ASSETS "configuser.ini", "r");
	if (f != NULL) {
		while (fgets(line, sizeof(line), f) != NULL) {
			size_t klen = strlen(key);
			if (strncasecmp(line, key, klen) == 0 && line[klen] == ' ')
				continue;
			size_t n = strlen(line);
			if (used + n + 1 > cap)
				kept = realloc(kept, cap = 2 * (used + n + 1));
			memcpy(kept + used, line, n + 1);
			used += n;
		}
		fclose(f);
	}
	f = fopen(ASSETS "configuser.ini", "w");
	if (f == NULL) {
		free(kept);
		return ERR_IO;
	}
	fputs(kept, f);
	fprintf(f, "%s %s\r\n", key, value);
	free(kept);
	return fclose(f) == 0 ? 0 : ERR_IO;
}

JNIEXPORT jobjectArray JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Info_1Get(JNIEnv *env, jobject obj, jlong type, jstring jname)
{
	char name[128], value[LINE_MAX_LEN];
	const char *key = NULL;
	get_string(env, jname, name, sizeof(name));
	if (type == 16)
		key = name;
	else if (type == 1)
		key = "PhoneMODEL";
	else if (type == 4)
		key = "PhoneIMEI";
	if (key != NULL && lookup("Res.ini", key, '=', value, sizeof(value)))
		return make_status(env, 0, value);
	return make_status(env, ERR_NOT_FOUND, "");
}

/* ---- the connection ---- */

static pthread_mutex_t conn_lock = PTHREAD_MUTEX_INITIALIZER;
static char conn_status[5] = STATUS_IDLE;
static char conn_log[LOG_LINES][LINE_MAX_LEN];
static int log_head, log_count;
static char conn_pin[128];
static int conn_started, conn_stop, conn_fd = -1;
static long bytes_recv, bytes_sent, reported_recv = -1, reported_sent = -1;
static pthread_t conn_thread;
static pthread_mutex_t conn_thread_lock = PTHREAD_MUTEX_INITIALIZER;

static void push_log(const char *line)
{
	if (log_count == LOG_LINES) {
		log_head = (log_head + 1) % LOG_LINES;
		log_count--;
	}
	snprintf(conn_log[(log_head + log_count) % LOG_LINES], LINE_MAX_LEN, "%s", line);
	log_count++;
}

static void set_status(const char *status, const char *log)
{
	pthread_mutex_lock(&conn_lock);
	memcpy(conn_status, status, 5);
	if (log != NULL)
		push_log(log);
	pthread_mutex_unlock(&conn_lock);
}

static int stop_requested(void)
{
	pthread_mutex_lock(&conn_lock);
	int stop = conn_stop;
	pthread_mutex_unlock(&conn_lock);
	return stop;
}

/* Connects without blocking past the timeout or a stop request; -1 on failure. */
static int connect_gateway(const char *server, const char *port)
{
	struct addrinfo hints = { 0 }, *res;
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (server[0] == '\0' || getaddrinfo(server, port, &hints, &res) != 0)
		return -1;
	int fd = socket(res->ai_family, SOCK_STREAM, 0);
	if (fd >= 0) {
		fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
		int rc = connect(fd, res->ai_addr, res->ai_addrlen);
		if (rc != 0 && errno == EINPROGRESS) {
			struct pollfd p = { fd, POLLOUT, 0 };
			int err = ETIMEDOUT;
			socklen_t len = sizeof(err);
			for (int waited = 0; waited < CONNECT_TIMEOUT_MS && !stop_requested(); waited += 200) {
				if (poll(&p, 1, 200) > 0) {
					getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
					break;
				}
			}
			rc = err == 0 ? 0 : -1;
		}
		if (rc != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(res);
	return fd;
}

static void *connection_main(void *arg)
{
	char server[256], port[32], buf[4096];
	setting("SERVER", server, sizeof(server));
	setting("PORT", port, sizeof(port));
	set_status(STATUS_CONNECTING, "Moniter,START");

	int fd = connect_gateway(server, port);
	if (fd >= 0) {
		pthread_mutex_lock(&conn_lock);
		conn_fd = fd;
		bytes_recv = bytes_sent = 0;
		reported_recv = reported_sent = -1;
		pthread_mutex_unlock(&conn_lock);
		set_status(STATUS_CONNECTED, "CONNECTED,SUCCESS");

		/* connected until the gateway closes or a stop is requested */
		struct pollfd p = { fd, POLLIN, 0 };
		while (!stop_requested()) {
			if (poll(&p, 1, 200) <= 0)
				continue;
			ssize_t n = recv(fd, buf, sizeof(buf), 0);
			if (n <= 0 && !(n < 0 && errno == EAGAIN))
				break;
			if (n > 0) {
				pthread_mutex_lock(&conn_lock);
				bytes_recv += n;
				pthread_mutex_unlock(&conn_lock);
			}
		}
		pthread_mutex_lock(&conn_lock);
		conn_fd = -1;
		pthread_mutex_unlock(&conn_lock);
		close(fd);
	}
	set_status(STATUS_IDLE, "Moniter,STOP");
	return NULL;
}

/* Stops the connection thread, if one was started, and waits for it; the caller holds
 * conn_thread_lock. */
static void stop_connection(void)
{
	pthread_mutex_lock(&conn_lock);
	conn_stop = 1;
	pthread_mutex_unlock(&conn_lock);
	if (conn_started)
		pthread_join(conn_thread, NULL);
	conn_started = 0;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Process_1Param(JNIEnv *env, jobject obj,
		jstring jmaster, jstring juser, jstring jcmd, jlong cmdlen, jstring jpin, jlong pinlen)
{
	char master[128], user[128], path[256];
	int readable = 0;
	get_string(env, jmaster, master, sizeof(master));
	get_string(env, juser, user, sizeof(user));
	const char *files[] = { master, user };
	for (int i = 0; i < 2; i++) {
		snprintf(path, sizeof(path), ASSETS "%s", files[i]);
		if (files[i][0] != '\0' && access(path, R_OK) == 0)
			readable = 1;
	}
	if (!readable)
		return ERR_NOT_FOUND;
	pthread_mutex_lock(&conn_lock);
	get_string(env, jpin, conn_pin, sizeof(conn_pin));
	pthread_mutex_unlock(&conn_lock);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Connection_1Create(JNIEnv *env, jobject obj,
		jlong serverType, jlong flags, jstring code, jlong bitlen)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Connection_1Distroy(JNIEnv *env, jobject obj, jlong handle)
{
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Connection_1Command(JNIEnv *env, jobject obj,
		jlong command, jlong timeout, jlong reserve, jlong flag, jstring info, jlong infolen)
{
	char value[LINE_MAX_LEN] = "";
	switch (timeout) {
	case CMD_CONNECT:
		pthread_mutex_lock(&conn_thread_lock);
		stop_connection();
		conn_stop = 0;
		conn_started = pthread_create(&conn_thread, NULL, connection_main, NULL) == 0;
		pthread_mutex_unlock(&conn_thread_lock);
		return make_status(env, conn_started ? 0 : ERR_IO, "");
	case CMD_STATUS:
		pthread_mutex_lock(&conn_lock);
		snprintf(value, sizeof(value), "%s", conn_status);
		pthread_mutex_unlock(&conn_lock);
		return make_status(env, 0, value);
	case CMD_LOG:
		pthread_mutex_lock(&conn_lock);
		if (log_count > 0) {
			snprintf(value, sizeof(value), "%s", conn_log[log_head]);
			log_head = (log_head + 1) % LOG_LINES;
			log_count--;
		} else if (conn_fd >= 0 && (bytes_recv != reported_recv || bytes_sent != reported_sent)) {
			snprintf(value, sizeof(value), "BYTECOUNT:%ld,%ld", bytes_recv, bytes_sent);
			reported_recv = bytes_recv;
			reported_sent = bytes_sent;
		}
		pthread_mutex_unlock(&conn_lock);
		return make_status(env, 0, value);
	}
	return make_status(env, ERR_BAD_COMMAND, "");
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1StopTisVPN(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&conn_thread_lock);
	stop_connection();
	pthread_mutex_unlock(&conn_thread_lock);
	return 0;
}

/* ---- the TF card ---- */

static pthread_mutex_t card_lock = PTHREAD_MUTEX_INITIALIZER;
static int card_open, card_login;
static char card_pin[128] = CARD_DEFAULT_PIN;

/* Runs one card step under the lock: 0, or the code for the state it needs. */
static jlong card_step(int need_login)
{
	pthread_mutex_lock(&card_lock);
	jlong rc = !card_open ? SD_ERR_NOT_OPEN : (need_login && !card_login) ? SD_ERR_NOT_LOGIN : 0;
	pthread_mutex_unlock(&card_lock);
	return rc;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1OpenDev(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&card_lock);
	card_open = 1;
	pthread_mutex_unlock(&card_lock);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1CloseDev(JNIEnv *env, jobject obj)
{
	jlong rc = card_step(0);
	pthread_mutex_lock(&card_lock);
	card_open = card_login = 0;
	pthread_mutex_unlock(&card_lock);
	return rc;
}

JNIEXPORT jobjectArray JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1ReadTFSN(JNIEnv *env, jobject obj)
{
	jlong rc = card_step(0);
	return make_status(env, (long)rc, rc == 0 ? CARD_SERIAL : "");
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1Login(JNIEnv *env, jobject obj, jstring jpin)
{
	char pin[128];
	get_string(env, jpin, pin, sizeof(pin));
	jlong rc = card_step(0);
	pthread_mutex_lock(&card_lock);
	if (rc == 0 && strcmp(pin, card_pin) != 0)
		rc = SD_ERR_PIN;
	card_login = rc == 0;
	pthread_mutex_unlock(&card_lock);
	return rc;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1ChangePin(JNIEnv *env, jobject obj, jstring jold, jstring jnew)
{
	char oldpin[128], newpin[128];
	get_string(env, jold, oldpin, sizeof(oldpin));
	get_string(env, jnew, newpin, sizeof(newpin));
	jlong rc = card_step(0);
	pthread_mutex_lock(&card_lock);
	if (rc == 0 && strcmp(oldpin, card_pin) != 0)
		rc = SD_ERR_PIN;
	if (rc == 0)
		snprintf(card_pin, sizeof(card_pin), "%s", newpin);
	pthread_mutex_unlock(&card_lock);
	return rc;
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1Sign(JNIEnv *env, jobject obj)
{
	return card_step(1);
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1Encrypt(JNIEnv *env, jobject obj, jstring data)
{
	return card_step(1);
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1Decrypt(JNIEnv *env, jobject obj)
{
	return card_step(1);
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_SD_1Logout(JNIEnv *env, jobject obj)
{
	jlong rc = card_step(0);
	pthread_mutex_lock(&card_lock);
	card_login = 0;
	pthread_mutex_unlock(&card_lock);
	return rc;
}

/* ---- HTTP ---- */

struct body { char *data; size_t len; };

static size_t collect(char *ptr, size_t size, size_t nmemb, void *userdata)
{
	struct body *b = userdata;
	size_t n = size * nmemb;
	b->data = realloc(b->data, b->len + n + 1);
	memcpy(b->data + b->len, ptr, n);
	b->len += n;
	b->data[b->len] = '\0';
	return n;
}

JNIEXPORT jobjectArray JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1HTTP_1File_1GetContent(JNIEnv *env, jobject obj,
		jstring jurl, jint coder, jint encoder, jint size)
{
	char url[1024], length[24];
	struct body b = { calloc(1, 1), 0 };
	long http = 0;
	get_string(env, jurl, url, sizeof(url));
	CURL *curl = curl_easy_init();
	curl_easy_setopt(curl, CURLOPT_URL, url);
	curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, collect);
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, &b);
	curl_easy_setopt(curl, CURLOPT_TIMEOUT, 30L);
	curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
	long rc = curl_easy_perform(curl);
	curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &http);
	curl_easy_cleanup(curl);
	if (rc == 0 && (http < 200 || http > 299))
		rc = http;
	snprintf(length, sizeof(length), "%zu", rc == 0 ? b.len : 0);
	char code[24];
	snprintf(code, sizeof(code), "%ld", rc);
	const char *values[] = { code, rc == 0 ? b.data : "", length };
	jobjectArray arr = make_array(env, 3, values);
	free(b.data);
	return arr;
}

/* ---- the apply-client listener ---- */

static pthread_mutex_t apply_lock = PTHREAD_MUTEX_INITIALIZER;
static int apply_status, apply_listening;

JNIEXPORT jint JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Thread_1Client_1Connection_1Apply_1GetStatus(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&apply_lock);
	int status = apply_status;
	pthread_mutex_unlock(&apply_lock);
	return status;
}

JNIEXPORT void JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Thread_1Client_1Connection_1Apply_1SetStatus(JNIEnv *env, jobject obj, jint status)
{
	pthread_mutex_lock(&apply_lock);
	apply_status = status;
	pthread_mutex_unlock(&apply_lock);
}

static int read_full(int fd, unsigned char *buf, size_t len)
{
	for (size_t got = 0; got < len;) {
		ssize_t n = recv(fd, buf + got, len - got, 0);
		if (n <= 0)
			return -1;
		got += n;
	}
	return 0;
}

/* Reads one writeUTF string, sets the apply status it asks for and answers it. */
static void serve_apply_client(int fd)
{
	static const char *commands[] = { "CSTART", "CSTOP", "CQUIT" };
	unsigned char head[2], text[65536], reply[128];
	if (read_full(fd, head, 2) != 0)
		return;
	size_t len = (head[0] << 8) | head[1];
	if (read_full(fd, text, len) != 0)
		return;
	text[len] = '\0';
	for (int i = 0; i < 3; i++) {
		char tag[32];
		snprintf(tag, sizeof(tag), "<CMD>%s</CMD>", commands[i]);
		if (strstr((char *)text, tag) == NULL)
			continue;
		pthread_mutex_lock(&apply_lock);
		apply_status = i + 1;
		pthread_mutex_unlock(&apply_lock);
		int n = snprintf((char *)reply + 2, sizeof(reply) - 2, "<CMD>RCMD</CMD><REQUEST>%s</REQUEST><CODE>0</CODE>\r\n", commands[i]);
		reply[0] = n >> 8;
		reply[1] = n & 0xff;
		send(fd, reply, n + 2, MSG_NOSIGNAL);
		return;
	}
}

JNIEXPORT jlong JNICALL Java_com_mellador_ccJni_clientCoreJNI_CC_1Thread_1Client_1Connection_1Apply_1Start(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&apply_lock);
	int listening = apply_listening;
	apply_listening = 1;
	pthread_mutex_unlock(&apply_lock);
	if (listening)
		return 0;

	struct sockaddr_in addr = { 0 };
	addr.sin_family = AF_INET;
	addr.sin_port = htons(APPLY_PORT);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	if (fd < 0 || bind(fd, (struct sockaddr *)&addr, sizeof(addr)) != 0 || listen(fd, 8) != 0) {
		if (fd >= 0)
			close(fd);
		pthread_mutex_lock(&apply_lock);
		apply_listening = 0;
		pthread_mutex_unlock(&apply_lock);
		return ERR_IO;
	}
	for (;;) {
		int client = accept(fd, NULL, NULL);
		if (client < 0)
			continue;
		serve_apply_client(client);
		close(client);
	}
	return 0;
}
