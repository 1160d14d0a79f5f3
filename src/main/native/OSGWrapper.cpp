// JNI half of osg.OrientedObject and osg.RenderWindow.
#include <jni.h>
#include <mutex>
#include <gdk/gdkx.h>
#include <gtk/gtk.h>
#include <osg/PositionAttitudeTransform>
#include <osg/ShapeDrawable>
#include <osgDB/FileUtils>
#include <osgDB/ReadFile>
#include <osgGA/TrackballManipulator>
#include <osgViewer/Viewer>
#include <osgViewer/api/X11/GraphicsWindowX11>
// o is the object, or the class of a static native.
#define OBJ(type, name, ...) extern "C" JNIEXPORT type JNICALL Java_osg_OrientedObject_##name(JNIEnv* env, jobject o, ##__VA_ARGS__)
#define WIN(type, name, ...) extern "C" JNIEXPORT type JNICALL Java_osg_RenderWindow_##name(JNIEnv* env, jobject o, ##__VA_ARGS__)
using namespace osg;
using namespace osgViewer;
typedef PositionAttitudeTransform PAT;

// Objects by index; the finalizer thread reads them too.
static std::vector<PAT*> objects;
static std::mutex lock;
static std::vector<std::pair<ref_ptr<Viewer>, GtkWidget*>> windows;

static int index(JNIEnv* env, jobject o) {
	return env->GetIntField(o, env->GetFieldID(env->GetObjectClass(o), "index", "I"));
}
static PAT* get(JNIEnv* env, jobject o) {
	std::lock_guard l(lock);
	return objects[index(env, o)];
}
static jint put(PAT* p, Node* child = 0, bool ref = true) {
	p->addChild(child);
	if (ref) p->ref();
	std::lock_guard l(lock);
	objects.push_back(p);
	return objects.size() - 1;
}
static Vec3 vec(JNIEnv* env, jfloatArray a) {
	Vec3 v;
	env->GetFloatArrayRegion(a, 0, 3, v.ptr());
	return v;
}
static std::string str(JNIEnv* env, jstring s) {
	const char* c = env->GetStringUTFChars(s, 0);
	std::string r(c);
	env->ReleaseStringUTFChars(s, c);
	return r;
}

OBJ(jint, create_1empty) { return put(new PAT); }
OBJ(jint, create_1line, jfloatArray v) {
	Vec3 ends[] = {Vec3(), vec(env, v)};
	Geometry* g = new Geometry;
	g->setVertexArray(new Vec3Array(2, ends));
	g->addPrimitiveSet(new DrawArrays(GL_LINES, 0, 2));
	g->getOrCreateStateSet()->setMode(GL_LIGHTING, 0);
	return put(new PAT, g);
}
OBJ(jint, create_1sphere) { return put(new PAT, new ShapeDrawable(new Sphere)); }
OBJ(jint, load_1from_1file, jstring s) { return put(new PAT, osgDB::readRefNodeFile(str(env, s))); }
OBJ(void, setSearchPath, jstring s) { osgDB::setDataFilePathList(str(env, s)); }
OBJ(void, appendToSearchPath, jstring s) { osgDB::getDataFilePathList().push_back(str(env, s)); }
OBJ(void, addChild, jobject c) { get(env, o)->addChild(get(env, c)); }
OBJ(void, removeChild, jobject c) { get(env, o)->removeChild(get(env, c)); }
OBJ(void, setPosition, jfloatArray v) { get(env, o)->setPosition(vec(env, v)); }
OBJ(void, setScale, jfloatArray v) { get(env, o)->setScale(vec(env, v)); }
OBJ(void, translate, jfloatArray v) {
	PAT* p = get(env, o);
	p->setPosition(p->getPosition() + vec(env, v));
}
OBJ(void, rotate, jfloat angle, jfloatArray v) {
	PAT* p = get(env, o);
	p->setAttitude(p->getAttitude() * Quat(angle, vec(env, v)));
}
OBJ(void, scale, jfloatArray v) {
	PAT* p = get(env, o);
	p->setScale(componentMultiply(p->getScale(), Vec3d(vec(env, v))));
}
// The copy's index holds no reference.
OBJ(jint, copy_1private, jboolean deep) {
	return put(new PAT(*get(env, o), deep ? CopyOp::DEEP_COPY_NODES : CopyOp::SHALLOW_COPY), 0, false);
}
OBJ(void, incRef) { get(env, o)->ref(); }
OBJ(void, decRef) { get(env, o)->unref(); }

WIN(jint, createWindow, jlong handle) {
	auto w = (GtkWidget*)handle;
	gtk_widget_realize(w);
	auto t = new GraphicsContext::Traits;
	t->inheritedWindowData = new GraphicsWindowX11::WindowData(gdk_x11_window_get_xid(gtk_widget_get_window(w)));
	t->readDISPLAY();
	t->doubleBuffer = true;
	auto v = new Viewer;
	v->setThreadingModel(Viewer::SingleThreaded);
	v->getCamera()->setGraphicsContext(GraphicsContext::createGraphicsContext(t));
	v->getCamera()->setViewport(0, 0, 0, 0);
	v->setSceneData(new Group);
	v->setCameraManipulator(new osgGA::TrackballManipulator);
	windows.push_back({v, w});
	return windows.size() - 1;
}
WIN(void, addObject, jobject obj) {
	Viewer* v = windows[index(env, o)].first;
	v->getSceneData()->asGroup()->addChild(get(env, obj));
	v->home();
}
WIN(void, zoomAll) { windows[index(env, o)].first->home(); }
// Follows the widget's size.
WIN(void, render) {
	auto& win = windows[index(env, o)];
	GtkAllocation a;
	gtk_widget_get_allocation(win.second, &a);
	Camera* c = win.first->getCamera();
	if (a.width != c->getViewport()->width() || a.height != c->getViewport()->height()) {
		c->setViewport(0, 0, a.width, a.height);
		c->setProjectionMatrixAsPerspective(30, a.width / (double)a.height, 1, 100);
		win.first->home();
	}
	win.first->frame();
}
WIN(void, dispose) { windows[index(env, o)].first = 0; }
