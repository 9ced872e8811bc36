package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.User;

public class InvoiceWorkflowFacade {

	private final DocumentBeanDao docDao;

	@Inject
	public InvoiceWorkflowFacade(DocumentBeanDao docDao) {
		this.docDao = docDao;
	}

	/**
	 * Lock the document for the given user
	 * 
	 * @param idBean
	 * @param user
	 * @param pClientID
	 * @param forceReinterpret
	 * @throws DaoDatabaseException
	 * @throws FacadeRuntimeException
	 */
	public DocumentBean lockForUser(String idBean, User user, String pClientID,
			boolean forceReinterpret) throws DaoDatabaseException,
			FacadeRuntimeException {

		DocumentBean bean = docDao.getByIdWithoutRPages(idBean);
		if (bean != null) {
			if (isLocked(bean, pClientID, user, forceReinterpret))
				throw new FacadeRuntimeException(
						"Can't lock DocumentBean: " + bean
								+ " is already lock by another user");
			// On success the lock owner fields are overwritten with the caller's.
			bean.setLocked(true);
			bean.setUserEditingID(pClientID);
			bean.setUserEditingIDUser((user.getId()));
			bean.setUserEditingName(user.getLogin());
			docDao.saveWithoutRpage(bean);
		}

		return bean;
	}

	/**
	 * Unlock the document for the given user
	 * 
	 * @param idBean
	 * @param pClientID
	 * @param force
	 * @throws FacadeRuntimeException
	 * @throws DaoDatabaseException
	 */
	public DocumentBean unlockForUser(String idBean, String pClientID,
			boolean force, User pUser) throws FacadeRuntimeException,
			DaoDatabaseException {
		DocumentBean bean = null;
		if (idBean != null && !idBean.isEmpty()) {
			bean = docDao.getByIdWithoutRPages(idBean);
		}
		if (bean != null && bean.isLocked()) {
			boolean shouldUnlock = false;
			if (bean.getUserEditingID() == null) {
				shouldUnlock = true;
			} else if (bean.getUserEditingID().equals(pClientID)
					&& bean.getUserEditingIDUser() != null
					&& bean.getUserEditingIDUser().equals(pUser.getId())) {
				shouldUnlock = true;
			}

			else if (force
					&& pUser.canMakeAction(ActionRight.ACTION_RIGHT.FORCE_UNLOCK)) {
				shouldUnlock = true;
			}
			if (shouldUnlock) {
				bean.setLocked(false);
				// Owner fields are set to the caller rather than cleared, recording who released
				// the lock.
				bean.setUserEditingID(pClientID);
				bean.setUserEditingIDUser(pUser.getId());
				bean.setUserEditingName(pUser.getLogin());
				docDao.saveWithoutRpage(bean);
			}
		}
		// Returned even when not unlocked; callers must check isLocked().
		return bean;
	}

	/**
	 * An unknown id counts as locked.
	 */
	public boolean isLocked(String idBean, String pClientID, User pUser,
			boolean forceReinterpret) {
		final DocumentBean bean = docDao.getByIdWithoutRPages(idBean);
		return isLocked(bean, pClientID, pUser, forceReinterpret);
	}

	private boolean isLocked(DocumentBean pBean, String pClientID, User pUser,
			boolean forceReinterpret) {
		if (pBean == null) {
			return true;
		} else if (pBean.isLocked()) {
			if (!forceReinterpret) {
				// Both the client ID and the user ID must match the current owner; a missing one
				// matches nobody.
				if (pBean.getUserEditingID() != null && pBean.getUserEditingID().equals(pClientID)
						&& pBean.getUserEditingIDUser() != null && pBean.getUserEditingIDUser().equals(pUser.getId()))
					return false;
				else {
					return true;
				}
			} else {
				// only a lock held by the capture server may be taken over
				if ("SYSTEM_CAPTURE_SERVER".equals(pBean.getUserEditingID())) {
					return false;
				} else {
					return true;
				}
			}
		}

		return false;

	}

}
