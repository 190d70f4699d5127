/*
 * Builds one greenDAO session over a single SQLite database. For each of nine tables, the
 * constructor copies the DaoConfig template from the supplied map and gives the copy its own
 * identity scope of the requested type. It then creates the matching DAO on that copy and
 * registers the DAO under its entity class. Registration lets generic session calls such as insert
 * or delete on an entity find the right DAO, which EventBuilder and OdometerFactory rely on.
 * clear() empties the identity scopes of all nine configs, and the getters return the DAOs created
 * once in the constructor.
 */
package pl.selronia.fuelmemories.app.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAOs. Against it you can get access to "root" DAOs for different tables.
 * <p/>
 * Entities can be attached to this session to be become persistent. There can be always one session per identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the DaoConfig templates; each owns the identity scope that its DAO
     * uses and that clear() empties.
     */
    private final DaoConfig vehicleDaoConfig;
    private final DaoConfig pictureDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig distanceDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig trophyDictionaryDaoConfig;
    private final DaoConfig statisticsDaoConfig;
    private final DaoConfig amountDaoConfig;

    /**
     * Created once in the constructor and returned as is by the getters, so every caller of one
     * session shares the same DAO instance.
     */
    private final VehicleDao vehicleDao;
    private final PictureDao pictureDao;
    private final CategoryDao categoryDao;
    private final EventDao eventDao;
    private final DistanceDao distanceDao;
    private final SettingsDao settingsDao;
    private final TrophyDictionaryDao trophyDictionaryDao;
    private final StatisticsDao statisticsDao;
    private final AmountDao amountDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every one of the nine DAO classes; a missing key gives
        // null, and clone() then throws NullPointerException. Cloning puts the identity scope set
        // up below on this session's copy instead of on the template in the map.
        vehicleDaoConfig = daoConfigMap.get(VehicleDao.class).clone();
        vehicleDaoConfig.initIdentityScope(type);

        pictureDaoConfig = daoConfigMap.get(PictureDao.class).clone();
        pictureDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        distanceDaoConfig = daoConfigMap.get(DistanceDao.class).clone();
        distanceDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        trophyDictionaryDaoConfig = daoConfigMap.get(TrophyDictionaryDao.class).clone();
        trophyDictionaryDaoConfig.initIdentityScope(type);

        statisticsDaoConfig = daoConfigMap.get(StatisticsDao.class).clone();
        statisticsDaoConfig.initIdentityScope(type);

        amountDaoConfig = daoConfigMap.get(AmountDao.class).clone();
        amountDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their identity scope, since each DAO takes
        // its config and this session in its constructor.
        vehicleDao = new VehicleDao(vehicleDaoConfig, this);
        pictureDao = new PictureDao(pictureDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        distanceDao = new DistanceDao(distanceDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        trophyDictionaryDao = new TrophyDictionaryDao(trophyDictionaryDaoConfig, this);
        statisticsDao = new StatisticsDao(statisticsDaoConfig, this);
        amountDao = new AmountDao(amountDaoConfig, this);

        // Maps each entity class to its DAO so session-level calls like insert(event) or
        // delete(stats) find the DAO from the entity's class.
        registerDao(Vehicle.class, vehicleDao);
        registerDao(Picture.class, pictureDao);
        registerDao(Category.class, categoryDao);
        registerDao(Event.class, eventDao);
        registerDao(Distance.class, distanceDao);
        registerDao(Settings.class, settingsDao);
        registerDao(TrophyDictionary.class, trophyDictionaryDao);
        registerDao(Statistics.class, statisticsDao);
        registerDao(Amount.class, amountDao);
    }

    /**
     * Drops cached entities from every identity scope, so later loads go back to the database
     * instead of returning instances already held in memory.
     */
    public void clear() {
        vehicleDaoConfig.getIdentityScope().clear();
        pictureDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        distanceDaoConfig.getIdentityScope().clear();
        settingsDaoConfig.getIdentityScope().clear();
        trophyDictionaryDaoConfig.getIdentityScope().clear();
        statisticsDaoConfig.getIdentityScope().clear();
        amountDaoConfig.getIdentityScope().clear();
    }

    public VehicleDao getVehicleDao() {
        return vehicleDao;
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public DistanceDao getDistanceDao() {
        return distanceDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public TrophyDictionaryDao getTrophyDictionaryDao() {
        return trophyDictionaryDao;
    }

    public StatisticsDao getStatisticsDao() {
        return statisticsDao;
    }

    public AmountDao getAmountDao() {
        return amountDao;
    }

}
