/*
 * Stand-in for the JNI library that com.calvelix.chess.engine.NativeChessEngine loads (its
 * native methods), which is not available.
 *
 * Each engine id gets its own child process running Debian's stockfish (UCI). Commands are
 * written to its stdin; every line it prints is handed back to Java through
 * NativeChessEngine.receiveResponse(id, line). The skill option of the built-in engine
 * (__K_CHESS_ENGINE_DIFFICULTY) is stockfish's "Skill Level". Tablebase probes find nothing and
 * the threat map is empty.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define ENGINE_PATH "/usr/games/stockfish"
#define SKILL_KEY "__K_CHESS_ENGINE_DIFFICULTY"
#define SKILL_NAME "Skill Level"
#define MAX_OPTIONS 128

extern char **environ;

typedef struct engine {
    char *id;
    pid_t pid;
    int in;
    FILE *out;
    pthread_t reader;
    jobject owner;
    char *options[MAX_OPTIONS];
    int option_count;
    struct engine *next;
} engine;

static JavaVM *vm;
static jmethodID receive_method;
static engine *engines;
static pthread_mutex_t engines_lock = PTHREAD_MUTEX_INITIALIZER;
static char engine_name[8300] = "Built-in engine";
static char engine_author[8300] = "";

static engine *find_engine(JNIEnv *env, jstring jid) {
    const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
    pthread_mutex_lock(&engines_lock);
    engine *e = engines;
    while (e != NULL && strcmp(e->id, id) != 0)
        e = e->next;
    pthread_mutex_unlock(&engines_lock);
    (*env)->ReleaseStringUTFChars(env, jid, id);
    return e;
}

static void send_line(engine *e, const char *line) {
    size_t len = strlen(line);
    char *buf = malloc(len + 2);
    memcpy(buf, line, len);
    buf[len] = '\n';
    if (write(e->in, buf, len + 1) < 0)
        perror("chess engine stand-in: write");
    free(buf);
}

static void chomp(char *line) {
    size_t len = strlen(line);
    while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
        line[--len] = 0;
}

static void append(char *out, const char *text, size_t len) {
    size_t end = strlen(out);
    memcpy(out + end, text, len);
    out[end + len] = 0;
}

/* Turns a UCI "option name N type T ..." line into the comma form getOptions returns. */
static char *convert_option(const char *line) {
    const char *name = line + strlen("option name ");
    const char *type = strstr(name, " type ");
    if (type == NULL)
        return NULL;
    char n[256];
    snprintf(n, sizeof n, "%.*s", (int) (type - name), name);
    if (strcmp(n, SKILL_NAME) == 0)
        strcpy(n, SKILL_KEY);
    type += strlen(" type ");
    char *out = malloc(strlen(line) + 64);
    const char *def = strstr(type, " default ");
    const char *dv = def != NULL ? def + strlen(" default ") : "";
    if (strncmp(type, "spin", 4) == 0) {
        const char *min = strstr(type, " min "), *max = strstr(type, " max ");
        if (min == NULL || max == NULL) {
            free(out);
            return NULL;
        }
        sprintf(out, "spin,%s,%d,%d,%d", n, atoi(min + 5), atoi(max + 5), atoi(dv));
    } else if (strncmp(type, "check", 5) == 0) {
        sprintf(out, "check,%s,%s", n, dv);
    } else if (strncmp(type, "string", 6) == 0) {
        sprintf(out, "string,%s,%s", n, dv);
    } else if (strncmp(type, "button", 6) == 0) {
        sprintf(out, "action,%s", n);
    } else if (strncmp(type, "combo", 5) == 0) {
        sprintf(out, "combo,%s,", n);
        const char *var = strstr(dv, " var ");
        append(out, dv, var != NULL ? (size_t) (var - dv) : strlen(dv));
        while (var != NULL) {
            const char *value = var + strlen(" var ");
            var = strstr(value, " var ");
            append(out, ",", 1);
            append(out, value, var != NULL ? (size_t) (var - value) : strlen(value));
        }
    } else {
        free(out);
        return NULL;
    }
    return out;
}

static void *read_output(void *arg) {
    engine *e = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jstring jid = (*env)->NewStringUTF(env, e->id);
    char line[8192];
    while (fgets(line, sizeof line, e->out) != NULL) {
        chomp(line);
        jstring jline = (*env)->NewStringUTF(env, line);
        (*env)->CallVoidMethod(env, e->owner, receive_method, jid, jline);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, jline);
    }
    (*env)->DeleteLocalRef(env, jid);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void release(JNIEnv *env, engine *e) {
    send_line(e, "quit");
    close(e->in);
    pthread_join(e->reader, NULL);
    fclose(e->out);
    waitpid(e->pid, NULL, 0);
    (*env)->DeleteGlobalRef(env, e->owner);
    for (int i = 0; i < e->option_count; i++)
        free(e->options[i]);
    free(e->id);
    free(e);
}

JNIEXPORT void JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_initialize(JNIEnv *env, jobject thiz) {
    (*env)->GetJavaVM(env, &vm);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    receive_method = (*env)->GetMethodID(env, cls, "receiveResponse", "(Ljava/lang/String;Ljava/lang/String;)V");
}

JNIEXPORT void JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_destroy(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&engines_lock);
    engine *e = engines;
    engines = NULL;
    pthread_mutex_unlock(&engines_lock);
    while (e != NULL) {
        engine *next = e->next;
        release(env, e);
        e = next;
    }
}

JNIEXPORT jstring JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getName(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, engine_name);
}

JNIEXPORT jstring JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getAuthor(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, engine_author);
}

/* Starts stockfish for this id and runs the UCI handshake; later output goes to the reader thread. */
JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_acquireEngine(JNIEnv *env, jobject thiz, jstring jid) {
    if (find_engine(env, jid) != NULL)
        return JNI_TRUE;
    int to_child[2], from_child[2];
    if (pipe2(to_child, O_CLOEXEC) != 0 || pipe2(from_child, O_CLOEXEC) != 0)
        return JNI_FALSE;
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, to_child[0], 0);
    posix_spawn_file_actions_adddup2(&actions, from_child[1], 1);
    char *argv[] = {ENGINE_PATH, NULL};
    pid_t pid;
    int rc = posix_spawn(&pid, ENGINE_PATH, &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    close(to_child[0]);
    close(from_child[1]);
    if (rc != 0) {
        close(to_child[1]);
        close(from_child[0]);
        return JNI_FALSE;
    }

    engine *e = calloc(1, sizeof(engine));
    const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
    e->id = strdup(id);
    (*env)->ReleaseStringUTFChars(env, jid, id);
    e->pid = pid;
    e->in = to_child[1];
    e->out = fdopen(from_child[0], "r");
    e->owner = (*env)->NewGlobalRef(env, thiz);

    send_line(e, "uci");
    char line[8192];
    while (fgets(line, sizeof line, e->out) != NULL) {
        chomp(line);
        if (strcmp(line, "uciok") == 0)
            break;
        if (strncmp(line, "id name ", 8) == 0)
            snprintf(engine_name, sizeof engine_name, "%s (built-in)", line + 8);
        else if (strncmp(line, "id author ", 10) == 0)
            snprintf(engine_author, sizeof engine_author, "%s", line + 10);
        else if (strncmp(line, "option name ", 12) == 0 && e->option_count < MAX_OPTIONS) {
            char *option = convert_option(line);
            if (option != NULL)
                e->options[e->option_count++] = option;
        }
    }
    pthread_create(&e->reader, NULL, read_output, e);

    pthread_mutex_lock(&engines_lock);
    e->next = engines;
    engines = e;
    pthread_mutex_unlock(&engines_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_releaseEngine(JNIEnv *env, jobject thiz, jstring jid) {
    engine *e = find_engine(env, jid);
    if (e == NULL)
        return JNI_FALSE;
    pthread_mutex_lock(&engines_lock);
    engine **p = &engines;
    while (*p != e)
        p = &(*p)->next;
    *p = e->next;
    pthread_mutex_unlock(&engines_lock);
    release(env, e);
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getOptions(JNIEnv *env, jobject thiz, jstring jid) {
    engine *e = find_engine(env, jid);
    int count = e != NULL ? e->option_count : 0;
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, e->options[i]);
        (*env)->SetObjectArrayElement(env, result, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_setOption(JNIEnv *env, jobject thiz, jstring jid, jstring jname, jstring jvalue) {
    engine *e = find_engine(env, jid);
    if (e == NULL)
        return JNI_FALSE;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
    char *cmd = malloc(strlen(name) + strlen(value) + 64);
    sprintf(cmd, "setoption name %s value %s", strcmp(name, SKILL_KEY) == 0 ? SKILL_NAME : name, value);
    send_line(e, cmd);
    free(cmd);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    (*env)->ReleaseStringUTFChars(env, jvalue, value);
    return JNI_TRUE;
}

/*
 * The limits come in the order HawkChessEngine passes them: depth, nodes, move time, white time,
 * black time, white increment, black increment, then the skill level.
 */
JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_startThinkingUsingMoves(
        JNIEnv *env, jobject thiz, jstring jid, jstring jfen, jobjectArray jmoves, jboolean ponder,
        jboolean infinite, jlong depth, jlong nodes, jlong movetime, jlong wtime, jlong btime,
        jlong winc, jlong binc, jint skill, jboolean hint) {
    engine *e = find_engine(env, jid);
    if (e == NULL)
        return JNI_FALSE;
    char cmd[8192];
    if (skill >= 0) {
        snprintf(cmd, sizeof cmd, "setoption name " SKILL_NAME " value %d", skill > 20 ? 20 : skill);
        send_line(e, cmd);
    }

    const char *fen = jfen != NULL ? (*env)->GetStringUTFChars(env, jfen, NULL) : NULL;
    if (fen == NULL || fen[0] == 0)
        strcpy(cmd, "position startpos");
    else
        snprintf(cmd, sizeof cmd, "position fen %s", fen);
    if (fen != NULL)
        (*env)->ReleaseStringUTFChars(env, jfen, fen);
    int count = jmoves != NULL ? (*env)->GetArrayLength(env, jmoves) : 0;
    if (count > 0)
        strcat(cmd, " moves");
    for (int i = 0; i < count && strlen(cmd) < sizeof cmd - 16; i++) {
        jstring jmove = (*env)->GetObjectArrayElement(env, jmoves, i);
        const char *move = (*env)->GetStringUTFChars(env, jmove, NULL);
        strcat(cmd, " ");
        strcat(cmd, move);
        (*env)->ReleaseStringUTFChars(env, jmove, move);
        (*env)->DeleteLocalRef(env, jmove);
    }
    send_line(e, cmd);

    char *p = cmd + sprintf(cmd, "go");
    if (ponder)
        p += sprintf(p, " ponder");
    if (infinite)
        p += sprintf(p, " infinite");
    else if (movetime > 0)
        p += sprintf(p, " movetime %ld", (long) movetime);
    else if (wtime > 0 || btime > 0)
        p += sprintf(p, " wtime %ld btime %ld winc %ld binc %ld", (long) wtime, (long) btime, (long) winc, (long) binc);
    else if (depth <= 0 && nodes <= 0)
        p += sprintf(p, " infinite");
    if (depth > 0)
        p += sprintf(p, " depth %ld", (long) depth);
    if (nodes > 0)
        p += sprintf(p, " nodes %ld", (long) nodes);
    send_line(e, cmd);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_stopThinking(JNIEnv *env, jobject thiz, jstring jid) {
    engine *e = find_engine(env, jid);
    if (e == NULL)
        return JNI_FALSE;
    send_line(e, "stop");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_ponderHit(JNIEnv *env, jobject thiz, jstring jid) {
    engine *e = find_engine(env, jid);
    if (e == NULL)
        return JNI_FALSE;
    send_line(e, "ponderhit");
    return JNI_TRUE;
}

/* No threats: 64 empty cells. */
JNIEXPORT jstring JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_showThreats(JNIEnv *env, jobject thiz, jstring jfen) {
    char cells[128];
    for (int i = 0; i < 64; i++) {
        cells[2 * i] = '#';
        cells[2 * i + 1] = i < 63 ? ',' : 0;
    }
    return (*env)->NewStringUTF(env, cells);
}

static jobjectArray no_results(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/calvelix/chess/engine/EndGameTableResult");
    return (*env)->NewObjectArray(env, 0, cls, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_initializeGaviotaTable(JNIEnv *env, jobject thiz, jobjectArray paths, jint a, jint b) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getGaviotaAvailability(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_initializeSyzygyTable(JNIEnv *env, jobject thiz, jobjectArray paths) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getSyzygyAvailability(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getGaviotaResultsUsingFen(JNIEnv *env, jobject thiz, jstring name, jstring fen) {
    return no_results(env);
}

JNIEXPORT jobjectArray JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getSyzygyResultsUsingFen(JNIEnv *env, jobject thiz, jstring name, jstring fen) {
    return no_results(env);
}

JNIEXPORT jobjectArray JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getGaviotaResultsUsingMoves(JNIEnv *env, jobject thiz, jstring name, jstring fen, jobjectArray moves) {
    return no_results(env);
}

JNIEXPORT jobjectArray JNICALL Java_com_calvelix_chess_engine_NativeChessEngine_getSyzygyResultsUsingMoves(JNIEnv *env, jobject thiz, jstring name, jstring fen, jobjectArray moves) {
    return no_results(env);
}
