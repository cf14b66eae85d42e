// The native methods of MainApplicationTurboModuleManagerDelegate and MainComponentsRegistry
// (com.torratra.newarchitecture), registered when librndiffapp_appmodules.so is loaded.
#include <ComponentFactory.h>
#include <CoreComponentsRegistry.h>
#include <ReactCommon/TurboModuleManagerDelegate.h>
#include <fbjni/fbjni.h>
#include <react/renderer/componentregistry/ComponentDescriptorProviderRegistry.h>
#include <react/renderer/components/rncore/ComponentDescriptors.h>
#include <rncore.h>

namespace facebook::react {

// The app has no C++ TurboModules of its own: Java-backed lookups go to React Native's core ones.
class MainApplicationTurboModuleManagerDelegate
    : public jni::HybridClass<MainApplicationTurboModuleManagerDelegate, TurboModuleManagerDelegate> {
 public:
  static constexpr auto kJavaDescriptor =
      "Lcom/torratra/newarchitecture/modules/MainApplicationTurboModuleManagerDelegate;";

  static jni::local_ref<jhybriddata> initHybrid(jni::alias_ref<jhybridobject>) {
    return makeCxxInstance();
  }

  static void registerNatives() {
    registerHybrid({
        makeNativeMethod("initHybrid", initHybrid),
        makeNativeMethod("canCreateTurboModule", canCreateTurboModule),
    });
  }

  std::shared_ptr<TurboModule> getTurboModule(
      const std::string name, const std::shared_ptr<CallInvoker> jsInvoker) override {
    return nullptr;
  }

  std::shared_ptr<TurboModule> getTurboModule(
      const std::string name, const JavaTurboModule::InitParams &params) override {
    return rncore_ModuleProvider(name, params);
  }

  bool canCreateTurboModule(std::string name) {
    return getTurboModule(name, nullptr) != nullptr ||
        getTurboModule(name, JavaTurboModule::InitParams{.moduleName = name}) != nullptr;
  }
};

// The app has no Fabric components of its own: the registry holds React Native's core ones.
class MainComponentsRegistry : public jni::HybridClass<MainComponentsRegistry> {
 public:
  static constexpr auto kJavaDescriptor =
      "Lcom/torratra/newarchitecture/components/MainComponentsRegistry;";

  static jni::local_ref<jhybriddata> initHybrid(
      jni::alias_ref<jhybridobject>, ComponentFactory *componentFactory) {
    componentFactory->buildRegistryFunction =
        [](EventDispatcher::Weak const &eventDispatcher,
           ContextContainer::Shared const &contextContainer) {
          auto registry = CoreComponentsRegistry::sharedProviderRegistry()
                              ->createComponentDescriptorRegistry({eventDispatcher, contextContainer});
          std::const_pointer_cast<ComponentDescriptorRegistry>(registry)
              ->setFallbackComponentDescriptor(
                  std::make_shared<UnimplementedNativeViewComponentDescriptor>(
                      ComponentDescriptorParameters{eventDispatcher, contextContainer, nullptr}));
          return registry;
        };
    return makeCxxInstance();
  }

  static void registerNatives() {
    registerHybrid({makeNativeMethod("initHybrid", initHybrid)});
  }
};

} // namespace facebook::react

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *) {
  return facebook::jni::initialize(vm, [] {
    facebook::react::MainApplicationTurboModuleManagerDelegate::registerNatives();
    facebook::react::MainComponentsRegistry::registerNatives();
  });
}
