package n6

typealias ResumeData = u1.ActivityLifecycleEvent
