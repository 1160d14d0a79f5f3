// Native half of osg.OrientedObject and osg.RenderWindow, on OpenSceneGraph.
#include <jni.h>
#include <mutex>
#include <gdk/gdkx.h>
#include <gtk/gtk.h>
#include <osg/Geometry>
#include <osg/PositionAttitudeTransform>
#include <osgDB/FileUtils>
#include <osgGA/TrackballManipulator>
#include <osgViewer/Viewer>
#include <osgViewer/api/X11/GraphicsWindowX11>
#define OBJ(type, name) extern "C" JNIEXPORT type JNICALL Java_osg_OrientedObject_##name
#define WIN(type, name) extern "C" JNIEXPORT type JNICALL Java_osg_RenderWindow_##name
using namespace osg;
typedef PositionAttitudeTransform PAT;

// Objects by index, counted by OpenSceneGraph's references; the finalizer thread reads them too.
static std::vector<PAT*> objects;
static std::mutex lock;
// Windows by index, with the widget each draws into.
static std::vector<std::pair<ref_ptr<osgViewer::Viewer>, GtkWidget*>> windows;

static int index(JNIEnv* env, jobject o) {
	return env->GetIntField(o, env->GetFieldID(env->GetObjectClass(o), "index", "I"));
}
static PAT* get(JNIEnv* env, jobject o) {
	std::lock_guard<std::mutex> l(lock);
	return objects[index(env, o)];
}
// Gives p an index; ref says if the index holds a reference.
static jint put(PAT* p, Node* child = 0, bool ref = true) {
	if (child) p->addChild(child);
	if (ref) p->ref();
	std::lock_guard<std::mutex> l(lock);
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

OBJ(jint, create_1empty)(JNIEnv*, jclass) { return put(new PAT); }
OBJ(jint, create_1line)(JNIEnv* env, jclass, jfloatArray v) {
	Geometry* g = new Geometry;
	Vec3Array* a = new Vec3Array;
	a->push_back(Vec3());
	a->push_back(vec(env, v));
	g->setVertexArray(a);
	g->addPrimitiveSet(new DrawArrays(GL_LINES, 0, 2));
	g->getOrCreateStateSet()->setMode(GL_LIGHTING, 0);
	return put(new PAT, g);
}
OBJ(void, appendToSearchPath)(JNIEnv* env, jclass, jstring s) { osgDB::getDataFilePathList().push_back(str(env, s)); }
OBJ(void, addChild)(JNIEnv* env, jobject o, jobject c) { get(env, o)->addChild(get(env, c)); }
OBJ(void, incRef)(JNIEnv* env, jobject o) { get(env, o)->ref(); }
OBJ(void, decRef)(JNIEnv* env, jobject o) { get(env, o)->unref(); }

WIN(jint, createWindow)(JNIEnv*, jclass, jlong handle) {
	GtkWidget* w = (GtkWidget*)handle;
	gtk_widget_realize(w);
	GraphicsContext::Traits* t = new GraphicsContext::Traits;
	t->inheritedWindowData = new osgViewer::GraphicsWindowX11::WindowData(gdk_x11_window_get_xid(gtk_widget_get_window(w)));
	t->readDISPLAY();
	t->doubleBuffer = true;
	osgViewer::Viewer* v = new osgViewer::Viewer;
	v->setThreadingModel(osgViewer::Viewer::SingleThreaded);
	v->getCamera()->setGraphicsContext(GraphicsContext::createGraphicsContext(t));
	v->getCamera()->setViewport(0, 0, 0, 0);
	v->setSceneData(new Group);
	v->setCameraManipulator(new osgGA::TrackballManipulator);
	windows.push_back({v, w});
	return windows.size() - 1;
}
static osgViewer::Viewer* viewer(JNIEnv* env, jobject o) { return windows[index(env, o)].first; }
WIN(void, addObject)(JNIEnv* env, jobject o, jobject obj) {
	viewer(env, o)->getSceneData()->asGroup()->addChild(get(env, obj));
	viewer(env, o)->home();
}
WIN(void, zoomAll)(JNIEnv* env, jobject o) { viewer(env, o)->home(); }
// Follows the widget's size, and shows the whole scene after a change.
WIN(void, render)(JNIEnv* env, jobject o) {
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
WIN(void, dispose)(JNIEnv* env, jobject o) { windows[index(env, o)].first = 0; }
