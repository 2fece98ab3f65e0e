/*
 * Keeps a fixed, shared catalog of purchase plan definitions and wraps one chosen entry per
 * instance. A constructor picks that entry: the first catalog entry by default, a definition
 * passed in directly, or a catalog entry looked up by name without regard to case. The getters
 * pass through to the chosen definition, and getExpirationString formats its expiration for
 * display. getService and getServices turn the plan's service name into subscriber service objects
 * through BelroRiaSubscriberServiceFactory, each stamped with the current time, the plan's
 * expiration and status "A".
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/* 
 * Purchase plan definitions
 * 
 */
public class PurchasePlan {

    /**
     * Static catalog that all instances share and that the name lookup searches in order. Each
     * entry gives a name, a description, two more strings and an amount. After these comes either
     * an integer or a yyyy-M-d date string, and sometimes a comma-separated service name list.
     * PurchasePlanDef decides how the integer or date becomes an expiration. Names are matched
     * against an upper-cased key, so a new entry must have an all-upper-case name. It must also
     * differ from every earlier name, or it can never be found.
     */
    private static PurchasePlanDef[] _plans = new PurchasePlanDef[] {

                    new PurchasePlanDef("TYPE_ONE", "Type ONE two months", "Registration", "", 29.0, 2),
                    
                    new PurchasePlanDef("TYPE_TWO", "Type TWO 12 months", "Registration", "", 49.0, 12),
                    new PurchasePlanDef("TYPE_THREE", "Type THREE 12 months+Videos", "Registration With Videos", "vs",
                                    78.0, 12),
                    
                 
                    new PurchasePlanDef("TYPE_CLARK_FREE_TRIAL", "Clark County Free Trial", "Registration", "", 0.0,
                                    "2006-11-30"),
             
                    new PurchasePlanDef("TYPE_MIRA", "Mira", "Registration", "", 0.0, "2007-1-31"),
                 
                    new PurchasePlanDef("TYPE_2006_FALL", "Fall 2006 Show Trials", "Registration", "", 0.0, "2007-1-15"),
                    new PurchasePlanDef("TYPE_2006_FALL_NILS", "Fall 2006 Show Trials", "Registration", "", 0.0,
                                    "2007-11-30"),

                    new PurchasePlanDef("TYPE_NETTREKKER", "netTrekker trial account", "Registration", "", 0.0,
                                    "2015-8-31"),

                    new PurchasePlanDef("TYPE_NETTREKKER_60", "netTrekker trial account (60 day)", "Registration", "", 0.0, 2),

                    new PurchasePlanDef("TYPE_DEMO", "Generic Demo Account", "Registration", "", 0.0, 2),

                    new PurchasePlanDef("TYPE_TI_SPECIAL", "Type TI student special", "Registration", "tt", 0.0, 2),
                    new PurchasePlanDef("TYPE_TI_SPECIAL_TEACHER", "Type TI teacher special", "School-Teacher License",
                                    "tt", 0.0, 3),
                
                    
                    new PurchasePlanDef("TYPE_CONF_022806", "Conference - 2/28/2006", "CONF Password", "ct", 0.0,
                                    "2006-02-28"),             
                    

             
                    new PurchasePlanDef("TYPE_TISHOW_022206", "TI Show 22 feb", "Registration_TISHOW_022206", "", 0.0,
                                    "2006-05-31"),
                    new PurchasePlanDef("TYPE_TELEMARKET_030806", "School telemarketers", "Registration", "", 0.0,
                                    "2006-06-15"),

                    new PurchasePlanDef("TYPE_LAC_SHOW_032406", "LACTMA Trial", "Registration", "", 0.0, "2006-06-30"),
                    
                    new PurchasePlanDef("TYPE_QED_PILOT_0406", "QED Pilot email April 2006", "Registration", "", 0.0,
                                    "2006-06-30"),                  
                    

                    new PurchasePlanDef("TYPE_NCTM STL 0406", "NCTM STL April 2006", "Registration", "", 0.0,
                                    "2006-06-30"),
                                    
                    new PurchasePlanDef("TYPE_MDR_PILOT_0506", "MDR Pilot email May 2006", "Registration", "", 0.0,
                                    "2006-07-31"),
                                    
                    new PurchasePlanDef("TYPE_TESSA_FALL_06_TRIALS", "Tessa Fall 06 Trials", "Registration", "", 0.0,
                                    "2006-11-30"),
                                    
                    new PurchasePlanDef("TYPE_CAMT06", "CAMT06", "Registration", "", 0.0, "2006-11-30"),



                    new PurchasePlanDef("TYPE_VIDEO", "Video Access Key", "Video Registration", "vk", 29.0, 12),
                    
                    new PurchasePlanDef("TYPE_SERVICE_SOLUTION", "Service Solution", 
                                    "Service Solution", "", 49.0, 12),
                     new PurchasePlanDef("TYPE_SERVICE_SOLUTION_DEMO", "Service Solution Demo", 
                                    "Service Solution Demo", "", 0.0, 3),
                     new PurchasePlanDef("TYPE_SERVICE_SOLUTION_3MONTH", "Service Solution 3 Month", 
                                    "Service Solution 3 Month", "", 29.0, 3),
                                    
                    new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL", "Service Video,All", 
                                    "Service Video,All", "", 29.0, 
                                    12, "video_all"),
						            
                    new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL", "Service Video,School", 
                      "Service Video,School", "", 0.0,
                      12, "video_school"),
                    
                    new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL_DEMO", "Service Video Demo", 
                                    "Service Video Demo", "", 0.0, 
                                    3, "video_all"),
                                    
                    new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL_DEMO", "Service Video Demo", 
                      "Service Video Demo", "", 0.0,
                      3, "video_school"),
                    
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_AUTORECHARGE", "Service Tutoring", 
                      "Tutoring Service, 50 minutes, auto-recharge", "", 20.0,
                      12, "tutoring"), // auto - recharge
                      
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_INTRO_AUTORECHARGE", "Service Tutoring Introduction", 
                      "Tutoring Service, 50 minutes introduction, auto-recharge", "", 5.0,
                      12, "tutoring"), // auto - recharge
                      
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_ONECHARGE", "Service Tutoring", 
                      "Tutoring Service, 50 minutes, one-time charge", "", 20.0,
                      12, "tutoring"), // One-time charge

                      
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_0", "Service Tutoring", 
                      "Tutoring Service, setup only", "", 0.0,
                      12, "tutoring"),
                      
                      
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_180", "Service Tutoring", 
                      "Tutoring Service, 180 minutes", "", 49.0,
                      12, "tutoring"),

                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_100", "Service Tutoring", 
                      "Tutoring Service, 100 minutes", "", 40.0,
                      12, "tutoring"),

                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_600", "Service Tutoring", 
                      "Tutoring Service, 600 minutes", "", 199.0,
                      12, "tutoring"),
                      
                    new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_14", "Service Tutoring", 
                      "Tutoring Service, 50 minutes for 14", "", 14.0,
                      12, "tutoring"),
                                              
                    new PurchasePlanDef("TYPE_SERVICE_BUNDLE_1", "Service Bundle: solutions, school videos, tutoring", 
                      "Service Bundle: solutions, school videos, tutoring", "", 69.0,
                      12, "solution,video_school,tutoring"),

                    new PurchasePlanDef("TYPE_SERVICE_BUNDLE_2", 
                      "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help", 
                      "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help", "", 59,
                      3, "solution,video_school,tutoring"),
                      
                    new PurchasePlanDef("TYPE_SERVICE_BUNDLE_3", 
                      "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days", 
                      "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days", "", 19,
                      2, "solution,video_school"),                                        
            
                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP", "Catchup Math single signup", 
                                    "Catchup Math single signup", "", 99.0, 
                                    3, "catchup"),                                    
 
                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP_PILOT", "Catchup Math pilot signup", 
                                    "Catchup Math pilot signup", "", 0, 
                                    2, "catchup"),
                                    
					new PurchasePlanDef("TYPE_SERVICE_CATCHUP_MONTH", "Catchup Math single signup, 1 month", 
                      "Catchup Math single signup, 1 month", "", 0,
                      2, "catchup"),

                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP_YEAR", "Catchup Math single signup, 12 months", 
                      "Catchup Math single signup, 12 months", "", 199,
                      12, "catchup"),


                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP_GOODMATH15_3MON", "Catchup Math single signup, 3 months", 
                      "Catchup Math single signup, 3 months", "", 10.0,
                      3, "catchup"),
                                        
                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP_GOODMATH15_YEAR", "Catchup Math single signup, 12 months", 
                      "Catchup Math single signup, 12 months", "", 30.0,
                      12, "catchup"),
                                        
                                        
                    new PurchasePlanDef("TYPE_SERVICE_CATCHUP_ONE_TEACHER_ORDER", "Catchup Math one-teacher signup thru 2015-07-31, ", 
                      "Catchup Math one-teacher signup, through 2015-07-31", "", 249.0,
                      "2015-07-31", "catchup"),

                    new PurchasePlanDef("TYPE_SERVICE_BELRORIA_PILOT", "Belroria Pilot", 
                        "Belroria Pilot", "", 0.0,2, "solution,video_school"), // free solution and free school videos
  
          
    };

    /**
     * Definition this instance delegates to; it is shared with the catalog or the caller rather
     * than owned. It starts as null, which the name constructor relies on to detect a failed
     * lookup.
     */
    PurchasePlanDef _planInUse;

    /**
     * Selects the first catalog entry, TYPE_ONE, so moving that entry changes what a no-argument
     * PurchasePlan means.
     */
    public PurchasePlan() throws IllegalArgumentException {
        _planInUse = _plans[0];
    }

    /**
     * Takes the caller's definition as is, with no catalog check. Callers can therefore use a plan
     * that is not in the list, and a null here only fails later when a getter is called.
     */
    public PurchasePlan(PurchasePlanDef ppDef) {
        _planInUse = ppDef;
    }
    
    /**
     * Finds the catalog entry whose name equals the upper-cased argument. For example, "type_two"
     * becomes "TYPE_TWO" and selects the second entry. A null argument fails at toUpperCase with a
     * NullPointerException instead of the IllegalArgumentException.
     */
    public PurchasePlan(String plan) throws IllegalArgumentException {

        // Upper-casing the key lets callers pass any case, but it also means catalog names
        // containing lower-case letters can never match.
        plan = plan.toUpperCase();
        for (int index = 0; index < _plans.length; index++) {
            // Exact, case-sensitive comparison against the already upper-cased key. The break
            // keeps the first match if names were ever duplicated.
            if (_plans[index].getName().equals(plan)) {
                _planInUse = _plans[index];
                break;
            }
        }
        // Still null only if no entry matched, because the field is not set before the loop. The
        // message shows the upper-cased form of the requested name.
        if (_planInUse == null) {
            throw new IllegalArgumentException("unknown plan '" + plan + "'");
        }
    }

    public String getName() {
        return _planInUse.getName();
    }

    /**
     * Returns the definition's getEmail_id value under a differently spelled accessor name.
     */
    public String getEmailID() {
        return _planInUse.getEmail_id();
    }

    public String getPrefix() {
        return _planInUse.getPrefix();
    }
    
    public String getDescription() {
        return _planInUse.getDescription();
    }

    public double getAmount() {
        return _planInUse.getAmount();
    }

    DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Whatever Date the definition computed, taken from its integer or date-string argument.
     * getService, getServices, getExpirationString and toString all read it through here.
     */
    public java.util.Date getExpiration() {
        return _planInUse.getExpiration();
    }

    /**
     * Display pattern, so an expiration of 31 July 2015 prints as "31 Jul, 2015" (month
     * abbreviation depends on the default locale). It is an instance field, so each PurchasePlan
     * formats with its own formatter.
     */
    DateFormat _dateFormatOut = new SimpleDateFormat("dd MMM, yyyy");

    /**
     * Formats the definition's expiration with the display pattern above. It needs getExpiration
     * to return a Date.
     */
    public String getExpirationString() {
        return _dateFormatOut.format(getExpiration());
    }

    public PurchasePlanDef getPurchasePlanDef() {
        return _planInUse;
    }
    
    /**
     * Builds one service from the plan's service name exactly as stored, without splitting it. For
     * a single-name plan such as "catchup" this gives the same service that getServices would
     * return as its only element.
     */
    public BelroRiaSubscriberService getService() throws BelroRiaException {
        
        // The whole string goes to the factory, including any commas in bundle plans such as
        // "solution,video_school". Whatever the factory does with it, including throwing
        // BelroRiaException, propagates to the caller.
        BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(_planInUse.getServiceName());
              
        // Creation time is the moment of this call, not a value stored in the plan. Two calls
        // therefore give different creation dates.
        service.setDateCreated(new java.util.Date());
        service.setDateExpire(_planInUse.getExpiration());
        // Every service built here starts with status "A"; getServices sets the same value.
        service.setStatus("A");
        return service;
    }
    
    /**
     * Builds one service per comma-separated name, in the order they are listed. For example,
     * "solution,video_school,tutoring" gives three services whose expiration dates come from the
     * same plan value. If any factory call throws, the partly built list is discarded and the
     * exception propagates.
     */
    public java.util.List<BelroRiaSubscriberService> getServices() throws BelroRiaException {
        
        java.util.List<BelroRiaSubscriberService> services = new java.util.ArrayList<BelroRiaSubscriberService>();
        
        // split(",") does not trim, so a space after a comma in the catalog would become part of
        // the next name passed to the factory. A name without commas gives a one-element array.
        String serviceNames[] = _planInUse.getServiceName().split(",");
        for (String name: serviceNames) {
            
            BelroRiaSubscriberService service = 
                BelroRiaSubscriberServiceFactory.create(name);     
            // Each service gets its own new Date, so creation times within one list can differ
            // slightly.
            service.setDateCreated(new java.util.Date());
            service.setDateExpire(_planInUse.getExpiration());
            service.setStatus("A");
            services.add(service);
        }
        return services;
    }

    @Override
    public String toString() {
        // Builds the text through getExpirationString, so toString fails the same way that method
        // does if the expiration cannot be formatted.
        return "PurchasePlan: name=" + getName() + ", expiration=" + getExpiration() + ", expiration str="
                        + getExpirationString();
    }
}
